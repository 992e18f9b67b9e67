/*
 * Shows the signed-in user's orders of type 1 as a paged list with pull-to-refresh and load-more.
 * init creates the presenter and adapter, loads page 1 and registers the RefreshableView gestures.
 * Each gesture sets isRefresh or isLoadMore before asking the presenter for a page. The presenter
 * then calls back showOrderList, which replaces or appends rows, closes the gesture and advances
 * currentPage, or getOrderFailure, which shows the message and closes the gesture.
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

public class CompleteOrderFragment extends BaseFragment implements MyOrderIView {

    @ViewInject(R.id.record_rv)
    RefreshableView recordRv;

    @ViewInject(R.id.no_data_ll)
    LinearLayout noDataLl;

    private Context context;
    /**
     * currentPage always holds the page to fetch next. The retry tap and a refresh result in
     * showOrderList set it back to 1, and data arriving advances it.
     */
    // 当前页
    private int currentPage = 1;
    // 总页数
    private int pageSum;
    /**
     * Read by showOrderList and getOrderFailure to pick the branch; both false means a first load
     * or a retry tap.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private int userId;
    private MyOrderPresenter myOrderPresenter;
    private DialogUtil dialogUtil;
    private AllOrderAdapter adapter;
    private List<OrderModel> orderModels;
    /**
     * Order type sent with every request from this screen; size is the page size.
     */
    private int orderType = 1;
    private int size = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_order, container, false);
        // Must run before init so recordRv and noDataLl are set; it also binds getEvent to the
        // placeholder tap.
        x.view().inject(this, view);
        context = getActivity();
        init();
        return view;
    }

    private void init() {
        myOrderPresenter = new MyOrderPresenter(context, this);
        dialogUtil = new DialogUtil();
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        orderModels = new ArrayList<>();
        adapter = new AllOrderAdapter(context, orderModels);
        recordRv.listView.setAdapter(adapter);
        // The initial request passes true as the last argument, the gesture requests pass false.
        myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, true);
        recordRv.setUpdateListener(new RefreshableView.UpdateListener() {

            // 刷新操作
            @Override
            public void refresh() {
                // Ask for page 1 and clear the last-page mark before fetching. isRefresh
                // tells showOrderList to clear the old rows.
                recordRv.setIsLast(false);
                isRefresh = true;
                isLoadMore = false;
                myOrderPresenter.getMyOrder(userId, orderType, size, 1, false);
            }

            // 加载操作
            @Override
            public void loadMore() {
                isRefresh = false;
                isLoadMore = true;
                // Sends the stored next page; showOrderList advanced it after the previous result.
                myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, false);
            }
        });
    }

    /**
     * Retry from the placeholder: page 1 again, with the flags left as the last gesture set them.
     */
    @Event(R.id.no_data_ll)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.no_data_ll:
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
    public void showOrderList(List<OrderModel> _orderModels, int pageSum, int orderSum) {
        // With no orders the placeholder is shown instead of the list and a pending refresh or
        // load more is finished; the paging state is kept but for a refresh.
        if (orderSum > 0) {
            recordRv.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            this.pageSum = pageSum;
            if (isRefresh == true) {
                currentPage = 1;
                orderModels.clear();
                orderModels.addAll(_orderModels);
                recordRv.finishRefreshing();
            } else if (isLoadMore == true) {
                orderModels.addAll(_orderModels);
                recordRv.finishLoadMore();
            } else {
                orderModels.addAll(_orderModels);
            }
            // Worked example after a refresh with pageSum 1: currentPage is set to 1 and then
            // becomes 2. That is past 1, so the view is marked as at its last page again, although
            // refresh cleared that mark before the request.
            currentPage++;
            if (currentPage > pageSum) {
                recordRv.setIsLast(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            recordRv.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
            // An empty refresh still resets the page so a later load more starts from page 1.
            if (isRefresh == true) {
                currentPage = 1;
                recordRv.finishRefreshing();
            } else if (isLoadMore == true) {
                recordRv.finishLoadMore();
            }
        }
    }

    @Override
    public void getOrderFailure(String message) {
        ToastUtils.toast(context, message);
        // The rows and currentPage stay unchanged, so a repeated gesture retries the same page.
        if (isRefresh == true) {
            recordRv.finishRefreshing();
        } else if (isLoadMore == true) {
            recordRv.finishLoadMore();
        }
    }
}
