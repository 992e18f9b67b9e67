/*
 * Shows the signed-in user's story records as a paged list that grows through pull-to-refresh and
 * load-more. init reads the stored user id, binds SeriesAdapter to the shared mStoryModels list
 * and asks RecordPresenter for the first page. The presenter answers through getDataSuccess or
 * getDataFailure. The isRefresh and isLoadMore flags are set just before each pull, and they tell
 * those callbacks whether to replace or append and which RefreshableView spinner to finish.
 * currentPage and pageSum together decide when the view is marked as showing the last page.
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
import com.zenvavan.tellstory.iview.RecordIView;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.presenter.RecordPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordActivity extends BaseActivity implements RecordIView{

    private Context context;

    private RecordPresenter recordPresenter;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    private SeriesAdapter seriesAdapter;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    /**
     * One-based number of the next page to request. Only a successful pull-to-refresh resets it
     * to 1, and only a non-empty response advances it.
     */
    private int currentPage = 1;
    /**
     * Page count from the latest non-empty response; it is only compared against currentPage to
     * mark the last page.
     */
    private int pageSum;
    private boolean isRefresh = false;// 刷新
    private boolean isLoadMore = false;// 加载更多
    private List<StoryModel> mStoryModels;
    /**
     * Items asked for per page, sent with every request from this screen.
     */
    private int size = 10;

    private int userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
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

        // -1 is the fallback passed when no user id is stored, and it is sent to the presenter as
        // it stands.
        userId = SPUtils.getInt(Constant.USER_ID,-1);

        titleTv.setText(getString(R.string.mf_my_record));

        recordPresenter = new RecordPresenter(context,this);

        mStoryModels = new ArrayList<>();
        seriesAdapter = new SeriesAdapter(context,mStoryModels);
        refreshableView.listView.setAdapter(seriesAdapter);

        // Both flags are still false here, so this first response takes the plain append branch in
        // getDataSuccess.
        recordPresenter.getData(userId,size,currentPage,true);

        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Clears the last-page mark before asking again, since a fresh page 1 may have
                // more pages after it; currentPage itself is reset only when the response arrives.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                recordPresenter.getData(userId,size,1,false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // Requests currentPage, which already points one past the last page that loaded.
                recordPresenter.getData(userId,size,currentPage,false);
            }
        });
    }

    @Event({R.id.back_iv,R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.no_data_ll:
                // Tapping the no-data view repeats the request for the current page.
                recordPresenter.getData(userId,size,currentPage,true);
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
        // When dataSum is zero or less, the no-data view takes the list's place, a pending
        // refresh or load more is finished, and the list and the flags stay unchanged; an empty
        // refresh sets currentPage to 1.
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
            // Example: with pageSum 3, the first load leaves currentPage at 2, and two load-mores
            // bring it to 4. Since 4 > 3, the view is marked as last.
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
        // currentPage and the list stay as they were, so the next load more asks for the same page
        // again.
        ToastUtils.toast(context, message);
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
