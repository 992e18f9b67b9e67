/*
 * Shows a paged list of search results for the "keywords" extra of the launching intent, fetched
 * through SearchResultPresenter, which answers through getDataSuccess or getDataFailure. The
 * fields currentPage, isRefresh and isLoadMore are shared between each request and its callback.
 * The flags set before a request decide whether the returned page replaces the list or is appended
 * to it, and each non-empty page moves currentPage forward. Tapping a row opens
 * StoryDetailActivity with that result's id, and tapping the empty view repeats the request for
 * the current page.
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
import com.zenvavan.tellstory.adapter.SearchResultAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SearchResultIView;
import com.zenvavan.tellstory.model.SearchResultModel;
import com.zenvavan.tellstory.presenter.SearchResultPresenter;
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
 * 文件描述：搜索结果
 */
public class SearchResultActivity extends BaseActivity implements SearchResultIView {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;
    private Context context;
    /**
     * Next page to request, counted from 1; moved forward only after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Together with isLoadMore, tells getDataSuccess which kind of request is in flight; when both
     * are false (initial load or retry), the page is simply appended.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private int size = 10;
    private SearchResultPresenter searchResultPresenter;
    private int pageSum;
    private String keywords;
    private int userId;
    /**
     * Backing list handed to the adapter; it is changed in place and the adapter is then notified.
     */
    private List<SearchResultModel> mSearchResultModels;
    private SearchResultAdapter searchResultAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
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
        titleTv.setText(getString(R.string.sra_title));
        // Defaults to an empty string when the extra has no "keywords" key.
        keywords = getIntent().getExtras().getString("keywords", "");
        // -1 when no user id has been stored.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        searchResultPresenter = new SearchResultPresenter(context, this);
        mSearchResultModels = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter(context, mSearchResultModels);
        refreshableView.listView.setAdapter(searchResultAdapter);
        // First load, passing true as the last argument, as the empty-view retry does, while
        // pull-to-refresh and load more pass false.
        searchResultPresenter.getData(userId, keywords, size, currentPage, true);

        //下拉刷新、加载更多
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Reset before the request, so after a successful refresh currentPage is 2.
                currentPage = 1;
                // Clears the last-page mark so load more can run again after a refresh.
                refreshableView.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                searchResultPresenter.getData(userId, keywords, size, currentPage, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // currentPage already points one past the last page loaded, so this asks for the
                // next page.
                searchResultPresenter.getData(userId, keywords, size, currentPage, false);
            }
        });

        refreshableView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's list at the tapped position.
                SearchResultModel searchResultModel = (SearchResultModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, StoryDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("storyId", searchResultModel.getId());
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
            case R.id.no_data_ll:
                // Retries with whatever page currentPage holds at that moment.
                searchResultPresenter.getData(userId, keywords, size, currentPage, true);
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
    public void getDataSuccess(List<SearchResultModel> searchResultModels, int pageSum, int dataSum) {
        // dataSum is the total across all pages; zero hides the list and shows the empty view.
        if (dataSum > 0) {
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            // A refresh replaces the list, while load more and the initial load append to it.
            if (isRefresh) {
                mSearchResultModels.clear();
                mSearchResultModels.addAll(searchResultModels);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mSearchResultModels.addAll(searchResultModels);
                refreshableView.finishLoadMore();
            } else {
                mSearchResultModels.addAll(searchResultModels);
            }
            // Example: with pageSum 3, loading page 3 raises currentPage to 4, and 4 > 3 marks the
            // list as last, so no further load more is offered.
            currentPage++;
            if (currentPage > pageSum) {
                refreshableView.setIsLast(true);
            }
            searchResultAdapter.notifyDataSetChanged();
        } else {
            refreshableView.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void getDataFailure(String message) {
        // Shows the empty view, whose tap handler retries the request.
        ToastUtils.toast(context, message);
        refreshableView.setVisibility(View.GONE);
        noDataLl.setVisibility(View.VISIBLE);
    }


}
