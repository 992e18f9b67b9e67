/*
 * Shows a paged ranking list of stories and opens a story's detail screen when an entry is tapped.
 * RankingPresenter loads pages of 10 rows, and currentPage holds the next page to ask for. The
 * isRefresh and isLoadMore flags tell getRankingDataSuccess whether to replace the rows, append
 * them and end the matching RefreshableView animation, or simply append them on the first load.
 * Pull-to-refresh starts again at page 1, load-more asks for the next page, and tapping the
 * no-data area reloads the current page.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.RankingAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RankingIView;
import com.zenvavan.tellstory.model.RangkingModel;
import com.zenvavan.tellstory.presenter.RankingPresenter;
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
 * 故事排名
 */
public class RankingActivity extends BaseActivity implements RankingIView {

    private Context context;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;//标题

    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;

    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    private RankingAdapter rankingAdapter;

    private RankingPresenter rankingPresenter;

    /**
     * The 1-based next page to request; it only advances after a success with data.
     */
    private int currentPage = 1;

    /**
     * Set by the RefreshableView listener; both stay false for the first load.
     */
    private boolean isRefresh = false;

    private boolean isLoadMore = false;

    private int pageSum;//总页数

    private int size = 10;//一页10条

    private int userId;

    /**
     * The same list is given to the adapter, which is notified after each change.
     */
    private List<RangkingModel> mRangkingModels;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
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
        titleTv.setText(getString(R.string.rankinga_title));
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        rankingPresenter = new RankingPresenter(context, this);

        mRangkingModels = new ArrayList<>();
        rankingAdapter = new RankingAdapter(context, mRangkingModels, refreshableView.listView);
        refreshableView.listView.setAdapter(rankingAdapter);

        // The last argument is true only here and on the no-data retry tap; refresh and load-more
        // pass false.
        rankingPresenter.getRankingData(userId, size, currentPage, true);
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {

            @Override
            public void refresh() {
                currentPage = 1;
                // Clears the last-page mark so that load-more works again after a refresh.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                rankingPresenter.getRankingData(userId, size, currentPage, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                rankingPresenter.getRankingData(userId, size, currentPage, false);
            }
        });

        refreshableView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RangkingModel rangkingModel = (RangkingModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, StoryDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the story id is passed to the detail screen.
                bundle.putInt("storyId", rangkingModel.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });


    }

    @Event({R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.no_data_ll://点击没有数据的区域
                // Reuses currentPage, which is left unchanged by an empty result or a failure.
                rankingPresenter.getRankingData(userId, size, currentPage, true);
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
    public void getRankingDataSuccess(List<RangkingModel> data, int pageSum, int dataSum) {
        // A dataSum of 0 hides the list and shows the retry area, whatever kind of request this was.
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;

            if (isRefresh) {
                mRangkingModels.clear();
                mRangkingModels.addAll(data);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mRangkingModels.addAll(data);
                refreshableView.finishLoadMore();
            } else {
                mRangkingModels.addAll(data);
            }

            // After a page is added, currentPage points at the next one. For example, with pageSum
            // 3 the third success makes it 4, and setIsLast(true) is called.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            rankingAdapter.notifyDataSetChanged();
        } else {
            refreshableView.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void getRankingDataFailure(String message) {
        ToastUtils.toast(context, message);
        // A failure hides the list and shows the retry area even when rows were already loaded.
        refreshableView.setVisibility(View.GONE);
        noDataLl.setVisibility(View.VISIBLE);
    }
}
