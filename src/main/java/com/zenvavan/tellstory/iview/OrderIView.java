/*
 * Payment info callbacks for two pay channels: Weixin success gets a WeixinPayModel, Zhifubao
 * success only a String.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.WeixinPayModel;

public interface OrderIView {
    void getWeixinPayInfoSuccess(WeixinPayModel data);

    void getWeixinPayInfoFailure(String msg);

    void getZhifubaoPayInfoSuccess(String data);

    void getZhifubaoPayInfoFailure(String msg);
}
