package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.OrderModel;

import java.util.List;

/**
 * @类描述： 我的订单接口
 */
public interface MyOrderIView {

    /**
     * Each call hands over one page of orders with the total page and order counts.
     */
    void showOrderList(List<OrderModel> datas, int pageSum, int orderSum);

    void getOrderFailure(String message);

    void showProgressDialog();

    void dismissProgressDialog();
}
