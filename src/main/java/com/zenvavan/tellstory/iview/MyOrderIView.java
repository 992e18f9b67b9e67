package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.OrderModel;

import java.util.List;

/**
 * @类描述： 我的订单接口
 */
public interface MyOrderIView {

    /**
     * Each call hands over one page of orders with current and total page numbers.
     */
    void showOrderList(List<OrderModel> datas, int currentPage, int totalPage);

    void getOrderFailure(String message);

    void showProgressDialog();

    void dismissProgressDialog();
}
