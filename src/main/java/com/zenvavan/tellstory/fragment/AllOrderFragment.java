/*
 * Shows the signed-in user's orders of type 0 as a paged list with pull-to-refresh and load-more.
 * init builds the presenter and adapter, asks for page 1 and hooks the two gestures. The presenter
 * answers through showOrderList or getOrderFailure. Each gesture sets isRefresh or isLoadMore
 * before its request, so the callback knows whether to replace or append rows and which indicator
 * to close. orderModels is the list handed to the adapter, so it is changed in place and followed
 * by notifyDataSetChanged.
 */
package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class AllOrderFragment extends BaseFragment implements MyOrderIView {

    @ViewInject(R.id.record_rv)
    RefreshableView recordRv;

    @ViewInject(R.id.no_data_ll)
    LinearLayout noDataLl;

    private Context context;
    /**
     * currentPage is the next page to request. showOrderList advances it after every non-empty
     * result, so loadMore can send it unchanged.
     */
    // 当前页
    private int currentPage = 1;
    // 总页数
    private int pageSum;
    /**
     * Both flags are still false on the first load, which sends its result to the plain append
     * branch of showOrderList.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private int userId;
    private MyOrderPresenter myOrderPresenter;
    private DialogUtil dialogUtil;
    private AllOrderAdapter allOrderAdapter;
    private List<OrderModel> orderModels;
    private int orderType = 0;
    /**
     * Page size sent with every request; the pageSum returned by the server decides when the last
     * page is reached.
     */
    private int size = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_order, container, false);
        // Injection must run before init, which uses recordRv; this call also binds the @Event
        // handler for the placeholder.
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
        allOrderAdapter = new AllOrderAdapter(context, orderModels);
        recordRv.listView.setAdapter(allOrderAdapter);
        // First load asks for page 1 with true as the last argument, while both gestures below
        // pass false.
        myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, true);
        recordRv.setUpdateListener(new RefreshableView.UpdateListener() {

            // 刷新操作
            @Override
            public void refresh() {
                // Ask for page 1 and clear the last-page mark so load-more works again after a
                // refresh. isRefresh makes showOrderList replace the list instead of appending,
                // and set currentPage back to 1.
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
                // currentPage is not changed here, so after a failed request the next load more
                // asks for the same page again.
                myOrderPresenter.getMyOrder(userId, orderType, size, currentPage, false);
            }
        });

        recordRv.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Tapping the placeholder reloads from page 1 like the first load. The flags stay as the last
     * gesture left them, so showOrderList handles the result in that gesture's branch.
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
        // An orderSum of zero or below shows the placeholder and finishes a pending refresh or
        // load more. The list is left untouched, and currentPage too but for a refresh.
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
            // Worked example with pageSum 3: the first load leaves currentPage at 2. Load more
            // sends 2 and leaves 3, then sends 3 and leaves 4. That is past 3, so the view is
            // marked as at its last page.
            currentPage++;
            if (currentPage > pageSum) {
                recordRv.setIsLast(true);
            }
            allOrderAdapter.notifyDataSetChanged();
        } else {
            recordRv.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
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
        // Only the indicator of the pending gesture is closed; the rows and currentPage stay as
        // they were.
        ToastUtils.toast(context, message);
        if (isRefresh == true) {
            recordRv.finishRefreshing();
        } else if (isLoadMore == true) {
            recordRv.finishLoadMore();
        }
    }
}
