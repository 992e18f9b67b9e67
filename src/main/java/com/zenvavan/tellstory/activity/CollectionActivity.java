/*
 * Shows a user's stories, fetched by the user id kept in SPUtils (-1 when none is stored), in a
 * pull-to-refresh list that pages ten items at a time. init asks the presenter for page 1.
 * Pull-down asks again for page 1 and load more asks for currentPage, each after setting isRefresh
 * or isLoadMore. getDataSuccess and getDataFailure read those flags to choose between replacing
 * and appending rows and to stop the matching spinner. The adapter shares mStoryModels, so that
 * list is only changed in place.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.SeriesAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyCollectionIView;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.presenter.MyCollectionPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CollectionActivity extends BaseActivity implements MyCollectionIView {
    private Context context;
    private int userId;// 用户id

    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    /**
     * The next page to request, counted from 1. Only a successful response moves it: a refresh
     * back to 1 first, then data forward.
     */
    private int currentPage = 1;
    private int pageSum;
    /**
     * These flags stay set after a response, so the next response, for example one from the
     * empty-view retry, takes the same branch as the last pull.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private int size = 10;
    private SeriesAdapter seriesAdapter;
    private List<StoryModel> mStoryModels;
    private MyCollectionPresenter myCollectionPresenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        x.view().inject(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session counting relies on onResume and onPause being paired on every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化
     */
    public void init() {
        context = this;
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        titleTv.setText(getString(R.string.ca_title));
        myCollectionPresenter = new MyCollectionPresenter(context, this);
        mStoryModels = new ArrayList<>();
        seriesAdapter = new SeriesAdapter(context, mStoryModels);
        refreshableView.listView.setAdapter(seriesAdapter);
        // The first load sets no flag, so its rows go through the plain append branch. True is
        // passed here and on the empty-view retry, false on pulls.
        myCollectionPresenter.getData(userId, size, currentPage, true);
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Allows load more again after the list was marked as ending. currentPage is only
                // reset once the page-1 response succeeds, so a failed refresh keeps paging from
                // where it was.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                myCollectionPresenter.getData(userId, size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                myCollectionPresenter.getData(userId, size, currentPage, false);
            }
        });
    }

    @Event({R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.no_data_ll:
                // Retries the page currentPage points to, with the same user id as every other
                // request.
                myCollectionPresenter.getData(userId, size, currentPage, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgressDialog() {
        baseShowProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        baseDismissProgressDialog();
    }

    @Override
    public void getDataSuccess(List<StoryModel> storyModels, int pageSum, int dataSum) {
        // When dataSum is 0 the empty view is shown, currentPage is not advanced (an empty
        // refresh sets it to 1) and a pending refresh or load more is finished. Tapping the empty
        // view retries that page.
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            if (isRefresh) {
                currentPage = 1;
                mStoryModels.clear();
                mStoryModels.addAll(storyModels);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mStoryModels.addAll(storyModels);
                refreshableView.finishLoadMore();
            } else {
                mStoryModels.addAll(storyModels);
            }
            // Example with pageSum 2: the first load leaves currentPage at 2, and one load more
            // brings it to 3. Since 3 is greater than 2, the list is marked as ending.
            currentPage++;

            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            seriesAdapter.notifyDataSetChanged();
        } else {
            // The old rows stay in mStoryModels while the list is hidden; only a later successful
            // refresh clears them.
            refreshableView.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 1;
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                refreshableView.finishLoadMore();
            }
        }
    }

    @Override
    public void getDataFailure(String message) {
        // On failure a toast is shown and a pending refresh or load more is finished. currentPage
        // and the flags stay as they were, so the rows still shown keep paging on.
        ToastUtils.toast(context, message);
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
