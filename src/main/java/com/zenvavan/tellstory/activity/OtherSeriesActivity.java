/*
 * Shows one user's albums in a paged list, with pull to refresh and pull to load more, fetched
 * through SeriesPresenter for the stored user id and the series id and name passed in the intent.
 * init sends the first request. The RefreshableView callbacks set isRefresh or isLoadMore before
 * each request, and getDataSuccess and getDataFailure read those flags to decide whether to
 * replace or append to mStoryModels and which gesture to finish. The flags stay set until the
 * other gesture changes them, so a later reload from the empty layout is handled like the last
 * gesture. currentPage holds the next page to ask for.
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
 * Description：用户已购专辑页面
 */
public class OtherSeriesActivity extends BaseActivity implements SeriesIView {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;//上拉加载下拉刷新控件
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;//无数据界面
    private Context context;//上下文
    private int userId;//用户id
    private int seriesId;//专辑id
    private String seriesName;//专辑名称
    private SeriesPresenter seriesPresenter;//专辑管理类
    private int currentPage = 1;//当前第几页
    private int pageSum;//总页数
    private boolean isRefresh = false;//是否是直接刷新
    private boolean isLoadMore = false;//是否是上拉加载
    private SeriesAdapter seriesAdapter;//专辑适配器
    private List<StoryModel> mStoryModels;//专辑数据
    /**
     * Page size sent with every request; the server's pageSum is counted in pages of this size.
     */
    private int size = 10;//一页显示多少数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);

        // Must run after setContentView so the annotated fields and the @Event handler bind to
        // views in this layout; init already uses titleTv and refreshableView.
        x.view().inject(this);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics SDK can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init() {
        context = this;

        //获取用户id
        userId = SPUtils.getInt(Constant.USER_ID, -1);

        //获取专辑id
        seriesId = getIntent().getExtras().getInt("seriesId", -1);

        //获取专辑名称
        seriesName = getIntent().getExtras().getString("seriesName", "");
        titleTv.setText(seriesName);

        //新建专辑管理类
        seriesPresenter = new SeriesPresenter(context, OtherSeriesActivity.this);

        //新建专辑数据
        mStoryModels = new ArrayList<StoryModel>();

        //新建专辑适配器
        seriesAdapter = new SeriesAdapter(context, mStoryModels);

        // The adapter keeps this same list instance, so later results change mStoryModels in place
        // and call notifyDataSetChanged rather than assigning a new list.
        refreshableView.listView.setAdapter(seriesAdapter);

        //获取对方用户已购专辑数据
        seriesPresenter.getData(userId, seriesId, size, currentPage, true);

        // currentPage is moved only in getDataSuccess, so a failed request leaves it unchanged
        // and the same page is asked for again.
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // A refresh restarts from page 1, so the last-page mark set by an earlier load
                // must be cleared.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                // Page 1 is asked for directly; currentPage itself is reset only when the answer
                // arrives.
                seriesPresenter.getData(userId, seriesId, size, 1,false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                seriesPresenter.getData(userId, seriesId, size, currentPage, false);
            }
        });
    }

    @Event({R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            //返回上一页
            case R.id.back_iv:
                finish();
                break;
            //重新加载
            case R.id.no_data_ll:
                // Retries whatever page currentPage names, which is 1 if nothing has loaded yet.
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

    /**
     * dataSum is the total across pages. When it is 0 the empty layout replaces the list,
     * currentPage is not advanced (an empty refresh sets it to 1) and a pending refresh or load
     * more is finished.
     */
    @Override
    public void getDataSuccess(List<StoryModel> storyModels, int pageSum, int dataSum) {
        // Example with pageSum 3: the first load gets page 1 and currentPage becomes 2, load more
        // takes it to 3, and the next load more makes it 4, which is over 3, so setIsLast(true)
        // stops further loads.
        if(dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);

            this.pageSum = pageSum;

            if (isRefresh) {
                // Reset to 1 so the increment below leaves 2, the page a following load more asks
                // for.
                currentPage = 1;
                mStoryModels.clear();
                mStoryModels.addAll(storyModels);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mStoryModels.addAll(storyModels);
                refreshableView.finishLoadMore();
            } else {
                // The first load or an empty-layout reload before any gesture: append only, as
                // there is no gesture to finish.
                mStoryModels.addAll(storyModels);
            }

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
        // The list and currentPage stay as they were, so the user can repeat the same gesture.
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
