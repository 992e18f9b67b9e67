/*
 * Shows a pull-to-refresh, page-by-page list of subjects and opens the chosen one in
 * SubjectListActivity. SubjectPresenter fetches pages of size items and answers through
 * getDataSuccess or getDataFailure. The isRefresh and isLoadMore flags are set by the
 * RefreshableView gestures before each request. In those callbacks they decide whether the shared
 * mSubjectModels list is replaced or extended, and which loading indicator is finished. The
 * adapter reads that same list, so each change is followed by notifyDataSetChanged, while paging
 * state lives in currentPage and the view's last-page flag.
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
import com.zenvavan.tellstory.adapter.SubjectAdapter;
import com.zenvavan.tellstory.iview.SubjectIView;
import com.zenvavan.tellstory.model.SubjectModel;
import com.zenvavan.tellstory.presenter.SubjectPresenter;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专题界面
 */

public class SubjectActivity extends BaseActivity implements SubjectIView {
    private Context context;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;
    private SubjectPresenter subjectPresenter;
    private List<SubjectModel> mSubjectModels;
    private SubjectAdapter subjectAdapter;
    private int seriesId;
    private String seriesTag;
    /**
     * Next page to request, counted from 1. It only advances after a response with data (a
     * successful refresh first sets it to 1), so a retry or load-more asks for the same page
     * again.
     */
    private int currentPage = 1;
    /**
     * Total pages reported by the last response with data; the end-of-list check itself uses the
     * callback's own pageSum argument.
     */
    private int pageSum;
    private boolean isRefresh = false;//是否由下拉刷新进行的获取数据
    private boolean isLoadMore = false;//是否由上拉加载进行的获取数据
    /**
     * Items asked for per page, passed to every getData call.
     */
    private int size = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Fills the @ViewInject fields and binds the @Event handler; it has to run after
        // setContentView and before init, which uses titleTv and refreshableView at once.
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
        titleTv.setText(getString(R.string.subjecta_recommend));
        subjectPresenter = new SubjectPresenter(context, this);
        mSubjectModels = new ArrayList<>();
        // The adapter is given the same list instance that the callbacks clear and add to, so the
        // list is only mutated, never reassigned.
        subjectAdapter = new SubjectAdapter(context, mSubjectModels);
        refreshableView.listView.setAdapter(subjectAdapter);
        // The first load asks for page 1 with both flags still false, so its success takes the
        // plain append branch; true is passed here and in the no-data retry, false for the
        // gestures.
        subjectPresenter.getData(size, currentPage, true);
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Asking for page 1 and clearing the last flag lets load-more work again.
                // isRefresh makes the next success replace the list instead of adding to it.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                subjectPresenter.getData(size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // currentPage already points past the last page loaded, so this requests the next
                // one; after a failure it has not moved and the same page is asked for again.
                subjectPresenter.getData(size, currentPage, false);
            }
        });
        refreshableView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's model comes back from the adapter; its id and title become the
                // extras that SubjectListActivity reads in its init.
                SubjectModel subjectModel = (SubjectModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, SubjectListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("subjectId", subjectModel.getId());
                bundle.putString("title", subjectModel.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * xUtils routes clicks on the back button and on the no-data layout to this method.
     */
    @Event(value = {R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.no_data_ll:
                // Retries the current page; the gesture flags are not cleared here, so the success
                // branch taken follows the last refresh or load more, if there was one.
                subjectPresenter.getData(size, currentPage, true);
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
    public void getDataSuccess(List<SubjectModel> subjectModels, int pageSum, int dataSum) {
        // When dataSum is 0 the list is hidden, the no-data layout is shown and a pending refresh
        // or load more is finished. Paging state is left as it was, but for an empty refresh,
        // which starts again at page 1.
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            if (isRefresh) {
                currentPage = 1;
                mSubjectModels.clear();
                mSubjectModels.addAll(subjectModels);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mSubjectModels.addAll(subjectModels);
                refreshableView.finishLoadMore();
            } else {
                mSubjectModels.addAll(subjectModels);
            }
            // Worked example: with pageSum 3 the first load leaves currentPage at 2, and once page
            // 3 arrives it is 4, so the list is marked as at its last page until a refresh resets
            // that flag.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            subjectAdapter.notifyDataSetChanged();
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
        // Only the indicator of the pending gesture is finished; the list contents and currentPage
        // stay as they were, so the next attempt repeats the failed page.
        ToastUtils.toast(context, message);
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }
}
