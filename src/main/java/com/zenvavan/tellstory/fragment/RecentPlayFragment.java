/*
 * Lists the stories the user played recently, ten per page, with pull-to-refresh and load-more on
 * a RefreshableView. onCreateView injects the views and calls init, which sets the title, hides
 * the back button, builds the presenter and SeriesAdapter and requests the first page. Results
 * come back through getDataSuccess or getDataFailure. isRefresh and isLoadMore, set by the update
 * listener, choose whether a result replaces or extends mStoryModels, and currentPage tracks the
 * next page to fetch.
 */
package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.SeriesAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RecentPlayIView;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.presenter.RecentPlayPresenter;
import com.zenvavan.tellstory.utils.DialogUtil;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 展示最近播放的界面
 */
public class RecentPlayFragment extends BaseFragment implements RecentPlayIView {


    private Context context;

    private DialogUtil dialogUtil;

    private int userId;
    private RecentPlayPresenter recentPlayPresenter;
    private int currentPage = 1;
    private int size = 10;  //每页返回的条数
    private SeriesAdapter seriesAdapter;
    /**
     * Shared with seriesAdapter; getDataSuccess edits it in place and then notifies the adapter.
     */
    private List<StoryModel> mStoryModels;
    private boolean isRefresh = false;
    /**
     * The flags keep their values after a request completes, so the empty-layout click's result
     * follows the branch set last.
     */
    private boolean isLoadMore = false;
    private int pageSum;    //总共页数
    @ViewInject(R.id.title_tv)
    private TextView titleTv;               //标题
    @ViewInject(R.id.back_iv)
    private ImageView backIv;             //返回按钮
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_play, container, false);
        // Injection must come before init, which uses titleTv, backIv and refreshableView.
        x.view().inject(this, view);
        context = getActivity();
        init();
        return view;
    }

    public void init() {
        // Repeats the assignment from onCreateView; because init is public, this keeps the
        // presenter and adapter below from getting a null context when init is called on its own.
        context = getActivity();
        titleTv.setText(getString(R.string.rpf_title));
        backIv.setVisibility(View.GONE);

        // Falls back to -1 when no user id is stored.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        dialogUtil = new DialogUtil();
        recentPlayPresenter = new RecentPlayPresenter(context, this);
        mStoryModels = new ArrayList<>();
        seriesAdapter = new SeriesAdapter(context, mStoryModels);
        refreshableView.listView.setAdapter(seriesAdapter);
        // Both flags are still false here, so getDataSuccess appends this first page to the empty
        // list.
        recentPlayPresenter.getData(userId, size, currentPage, true);

        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Clears the last-page mark so load more is possible again after the list is
                // rebuilt from page 1.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                recentPlayPresenter.getData(userId, size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // currentPage already points one past the last page received.
                recentPlayPresenter.getData(userId, size, currentPage, false);
            }
        });

    }

    @Event({R.id.no_data_ll})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.no_data_ll:
                // Unlike refresh, this asks for currentPage as it stands, which after earlier
                // successful loads is the page after the last one shown.
                recentPlayPresenter.getData(userId, size, currentPage, true);
                break;
        }
    }

    @Override
    public void showProgressDialog() {
        dialogUtil.showProgressDialog(context, "加载中...");
    }

    @Override
    public void dismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
    }

    @Override
    public void getDataSuccess(List<StoryModel> storyModels, int pageSum, int dataSum) {
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            // Kept so the currentPage check below can tell when the final page has arrived.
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
            // With pageSum 2, a refresh sets currentPage to 1 and this step raises it to 2. One
            // load more then raises it to 3, which exceeds 2 and marks the list as last.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            seriesAdapter.notifyDataSetChanged();
        } else {
            // With dataSum 0 the empty layout shows, mStoryModels keeps its previous items and
            // a pending refresh or load more is finished.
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
    public void getDataFailure(String error) {
        ToastUtils.toast(context, error);
        // Only the pending refresh or load-more indicator is stopped; mStoryModels and currentPage
        // are left unchanged, so the same page can be retried.
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
