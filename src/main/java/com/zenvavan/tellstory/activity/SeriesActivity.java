/*
 * Shows a paged list of stories for one of two series, picked by the "seriesTag" extra and fetched
 * through SeriesPresenter, which answers through getDataSuccess or getDataFailure. The isRefresh
 * and isLoadMore flags are set before each request and read in the callback, so a refresh replaces
 * the list and other loads append to it. currentPage moves forward after each non-empty page, and
 * once it passes pageSum, load more stops. Unlike the search screen, a refresh resets currentPage
 * only when its response arrives, and empty or failed responses still finish the pull gesture.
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
import com.zenvavan.tellstory.iview.SeriesIView;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.presenter.SeriesPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件描述：故事系列
 * Paged list of stories for one of two series, chosen by the "seriesTag" extra.
 */
public class SeriesActivity extends BaseActivity implements SeriesIView {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;
    private Context context;
    private int currentPage = 1;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private int size = 10;
    private SeriesPresenter seriesPresenter;
    private int pageSum;
    /**
     * Holds the "seriesTag" extra, which is mapped to seriesId in init.
     */
    private String seriesTag;
    private int userId;
    /**
     * Numeric series sent to the presenter: 1 or 2, set in init.
     */
    private int seriesId;
    private List<StoryModel> mStoryModels;
    private SeriesAdapter seriesAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        x.view().inject(this);
        init();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init() {
        context = this;
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        seriesTag = getIntent().getExtras().getString("seriesTag", "");
        // Only RECOMMEND_SERIES selects series 1; any other tag, including the empty default when
        // the extra is absent, selects series 2.
        if (seriesTag.equals(Constant.RECOMMEND_SERIES)) {
            titleTv.setText(getString(R.string.seriesa_recommend));
            seriesId = 1;
        } else {
            titleTv.setText(getString(R.string.seriesa_sleep));
            seriesId = 2;
        }
        seriesPresenter = new SeriesPresenter(context, this);
        mStoryModels = new ArrayList<>();
        seriesAdapter = new SeriesAdapter(context, mStoryModels);
        refreshableView.listView.setAdapter(seriesAdapter);
        seriesPresenter.getData(userId, seriesId, size, currentPage, true);

        //下拉刷新、加载更多
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Asks for page 1, with the last-page mark cleared so load-more is possible again.
                // currentPage goes back to 1 only when the refresh succeeds.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                seriesPresenter.getData(userId, seriesId, size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // currentPage points one past the last page loaded, so this requests the next
                // page.
                seriesPresenter.getData(userId, seriesId, size, currentPage, false);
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
                // Retries with whatever page currentPage holds at that moment.
                seriesPresenter.getData(userId, seriesId, size, currentPage, true);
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
        // dataSum is the total across all pages; zero switches to the empty view.
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            if (isRefresh) {
                // Reset here and then incremented below, so after a refresh currentPage is 2.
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
            // Example: with pageSum 2, loading page 2 raises currentPage to 3, and 3 > 2 sets the
            // last-page mark.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            seriesAdapter.notifyDataSetChanged();
        } else {
            refreshableView.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
            // An empty refresh still resets paging and ends the pull animation, as an empty load
            // more does.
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
        // The list and empty view keep their current visibility; a pending refresh or load more
        // is finished, so the list can be pulled again.
        ToastUtils.toast(context, message);
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }


}
