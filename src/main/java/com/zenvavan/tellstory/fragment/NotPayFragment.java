/*
 * Shows the signed-in user's orders of type 3 as a paged list with pull-to-refresh and load-more.
 * onCreateView injects the views and runs init, which builds the presenter and adapter and
 * requests page 1. The presenter answers through showOrderList or getOrderFailure. The isRefresh
 * and isLoadMore flags, set by the RefreshableView listener, decide whether a result replaces or
 * extends orderModels, and currentPage holds the next page to request.
 */
package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.AllOrderAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyOrderIView;
import com.zenvavan.tellstory.model.OrderModel;
import com.zenvavan.tellstory.presenter.MyOrderPresenter;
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
 * 待付款
 */
public class NotPayFragment extends BaseFragment implements MyOrderIView {


    @ViewInject(R.id.record_rv)
    RefreshableView recordRv;
    @ViewInject(R.id.no_data_ll)
    LinearLayout noDataLl;
    /**
     * Page count from the last non-empty result; it is compared with currentPage to mark the list
     * as last.
     */
    private int pageSum;
    /**
     * Next page to request; it is advanced only in showOrderList and is reset to 1 by a refresh
     * result or a click on the empty layout.
     */
    private int currentPage = 1;
    private Context context;
    private List<OrderModel> orderModels;
    private AllOrderAdapter adapter;
    private MyOrderPresenter myOrderPresenter;
    private DialogUtil dialogUtil;
    /**
     * Neither flag is cleared when a request finishes, so a later request from the empty-layout
     * click is handled by whichever branch was set last.
     */
    private boolean isRefresh = false;  //标记刷新状态
    private boolean isLoadMore = false; //标记加载更多
    private int orderType = 3;      //待付款订单类型
    private int userId;
    private int size = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_order, container, false);
        // Injection has to run before init, which dereferences recordRv.
        x.view().inject(this, view);
        context = getActivity();
        init();
        return view;
    }

    private void init() {
        myOrderPresenter = new MyOrderPresenter(context, this);
        dialogUtil = new DialogUtil();
        // Falls back to -1 when no user id is stored.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        orderModels = new ArrayList<>();
        // The adapter wraps the same list object that showOrderList clears and fills, so
        // notifyDataSetChanged is enough to show the new rows.
        adapter = new AllOrderAdapter(context, orderModels);
        recordRv.listView.setAdapter(adapter);

        myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, true);

        recordRv.setUpdateListener(new RefreshableView.UpdateListener() {
            @Override
            public void refresh() {
                // Clears the last-page mark so load more works again; page 1 is requested here,
                // and showOrderList resets currentPage when the result arrives.
                recordRv.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                myOrderPresenter.getMyOrder(userId, orderType, size, 1, false);
            }

            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // currentPage already points one past the last page received.
                myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, false);
            }
        });

    }

    @Event(R.id.no_data_ll)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.no_data_ll:
                // Retries from the first page without touching the flags; if neither flag was ever
                // set, the result is appended just as on the first load.
                currentPage = 1;
                myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, true);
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
    public void showOrderList(List<OrderModel> orderModels, int pageSum, int orderSum) {
        if (orderSum > 0) {
            recordRv.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            if (isRefresh) {
                currentPage = 1;
                this.orderModels.clear();
                this.orderModels.addAll(orderModels);
                recordRv.finishRefreshing();
            } else if (isLoadMore) {
                this.orderModels.addAll(orderModels);
                recordRv.finishLoadMore();
            } else {
                this.orderModels.addAll(orderModels);
            }
            // With pageSum 3, the first load leaves currentPage at 2. Two load-more calls then
            // fetch pages 2 and 3 and reach 4, which is past 3 and marks the list as last.
            currentPage++;
            if (currentPage > pageSum) {
                recordRv.setIsLast(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A total of zero hides the list but leaves orderModels as it was; a pending refresh
            // or load more is finished.
            recordRv.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 1;
                recordRv.finishRefreshing();
            } else if (isLoadMore) {
                recordRv.finishLoadMore();
            }
        }
    }

    @Override
    public void getOrderFailure(String error) {
        ToastUtils.toast(context, error);
        // currentPage and the list stay as they were, so the next load more asks for the same page
        // again.
        if (isRefresh) {
            recordRv.finishRefreshing();
        } else if (isLoadMore) {
            recordRv.finishLoadMore();
        }
    }

}
