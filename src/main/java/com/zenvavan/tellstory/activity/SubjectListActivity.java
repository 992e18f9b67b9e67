/*
 * Lists the stories of one subject, paged and with pull-to-refresh, for the subject id and title
 * passed in by the starting intent. SubjectListPresenter gets the user id, subject id, page size
 * and page number on each request, and replies through getDataSuccess or getDataFailure. The
 * isRefresh and isLoadMore flags are set by the RefreshableView gestures. In those callbacks they
 * decide whether mStoryModels is replaced or extended, and which indicator is finished.
 * SeriesAdapter reads that same list, so each change ends in notifyDataSetChanged, and currentPage
 * holds the next page to ask for.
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
import com.zenvavan.tellstory.iview.SubjectListIView;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.presenter.SubjectListPresenter;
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
 * 专辑列表界面
 */

public class SubjectListActivity extends BaseActivity implements SubjectListIView{
    private Context context;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;
    private SubjectListPresenter subjectListPresenter;
    private List<StoryModel> mStoryModels;
    private SeriesAdapter seriesAdapter;
    private int subjectId;
    /**
     * Next page to request, from 1; it moves on only after a response with data, so a failed load
     * more asks for the same page again.
     */
    private int currentPage = 1;
    private int pageSum;
    private boolean isRefresh = false;//是否由下拉刷新进行的获取数据
    private boolean isLoadMore = false;//是否由上拉加载进行的获取数据
    /**
     * Items per page, sent with every request.
     */
    private int size = 10;
    /**
     * Stored user id, or -1 when none is saved; sent with every page request.
     */
    private int userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);
        // Injects the annotated views and binds getEvent; it must come before init, which uses
        // titleTv and refreshableView straight away.
        x.view().inject(this);
        init();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	public void init() {
        context = this;
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        // getExtras() has to be non-null, as the click handler in SubjectActivity supplies; a
        // missing subjectId reads as 0 and a missing title as an empty string.
        subjectId = getIntent().getExtras().getInt("subjectId", 0);
        String title = getIntent().getExtras().getString("title", "");
        titleTv.setText(title);
        subjectListPresenter = new SubjectListPresenter(context, this);
        mStoryModels = new ArrayList<>();
        // The adapter holds the same list instance the callbacks mutate, so that list is only
        // cleared and added to, never replaced.
        seriesAdapter = new SeriesAdapter(context, mStoryModels);
        refreshableView.listView.setAdapter(seriesAdapter);
        // Initial load with both flags false, so its success takes the plain append branch.
        subjectListPresenter.getData(userId, subjectId, size, currentPage, true);
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Asking for page 1 and resetting the last flag lets load-more work again after a
                // refresh; currentPage goes back to 1 when the refresh succeeds.
                // isRefresh makes the next success clear the list first.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                subjectListPresenter.getData(userId, subjectId, size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // Uses currentPage, which already points one past the last page loaded; for
                // example, after page 1 succeeds it is 2.
                subjectListPresenter.getData(userId, subjectId, size, currentPage, false);
            }
        });
    }


    @Event(value = {R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.no_data_ll:
                // Retries the current page without clearing the gesture flags, so which branch
                // handles the answer depends on the last gesture, if any.
                subjectListPresenter.getData(userId, subjectId, size, currentPage, true);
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
        // A dataSum of 0 swaps the list for the no-data layout, finishes a pending refresh or
        // load more and leaves paging unchanged, but for an empty refresh, which restarts at 1.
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
            // With pageSum 2, page 1 leaves currentPage at 2 and page 2 leaves it at 3; since 3 >
            // 2, the list is marked as at its last page until a refresh clears that.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            seriesAdapter.notifyDataSetChanged();
        } else {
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
        ToastUtils.toast(context, message);
        // Only finishes the indicator of the pending gesture; the list and currentPage are left as
        // they were.
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
