/*
 * Callbacks for the payment screen: Weixin and Zhifubao pay info, VIP order details, and creating
 * an ordinary or a VIP order each report success or failure.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.VipConfirmOrderModel;
import com.zenvavan.tellstory.model.WeixinPayModel;

public interface PayIView {
    void getWeixinPayInfoSuccess(WeixinPayModel data);

    void getWeixinPayInfoFailure(String msg);

    void getZhifubaoPayInfoSuccess(String data);

    void getZhifubaoPayInfoFailure(String msg);

    void getVipInfoSuccess(VipConfirmOrderModel data);

    void getVipInfoFailure(String msg);

    void createOrderSuccess(String msg);

    void createOrderFailure(String msg);

    /**
     * VIP order creation reports through its own pair, apart from createOrderSuccess and
     * createOrderFailure.
     */
    void createVipOrderSuccess(String msg);

    void createVipOrderFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
