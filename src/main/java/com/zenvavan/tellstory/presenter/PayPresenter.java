/*
 * Runs the payment steps for a PayIView. It creates an order for a store item or a VIP category,
 * loads a VIP order summary, and fetches the Weixin or Zhifubao payment parameters for an order
 * number. Each method posts form fields with xUtils and reads a JSON reply whose code is compared
 * with Constant.OK and whose mes becomes the failure text. The two order-creating methods show the
 * progress dialog and leave it open on success. The two pay-info methods dismiss a dialog without
 * showing one, so a dialog left open after creating an order stays up until a later pay-info reply
 * or error closes it. getVipConfirmOrderData shows and closes its own dialog.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.PayIView;
import com.zenvavan.tellstory.model.VipConfirmOrderModel;
import com.zenvavan.tellstory.model.WeixinPayModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支付的p的实现类
 */

public class PayPresenter {

    /**
     * Used for resource strings in failure messages.
     */
    private Context context;
    private PayIView payIView;

    /**
     * Both are kept for the callbacks, which run after the calling method has returned.
     */
    public PayPresenter(Context context, PayIView payIView) {
        this.context = context;
        this.payIView = payIView;
    }

    /**
     * 创建订单
     *
     * @param userId  用户id
     * @param storeId 购买项id
     */
    public void createOrder(int userId, int storeId) {
        // Ids are sent as decimal strings; for example, userId 7 and storeId 12 are posted as
        // user_id="7" and store_id="12".
        RequestParams params = new RequestParams(Constant.CREATE_ORDER_URL);
        params.addBodyParameter("user_id", "" + userId);
        params.addBodyParameter("store_id", "" + storeId);
        // Success does not dismiss this dialog; only the non-OK branch, the catch and onError
        // close it.
        payIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // order_sn is required. If it or data is missing, getString throws and
                        // the failure is reported below, closing the dialog.
                        String orderId = jsonObject.getJSONObject("data").getString("order_sn");
                        payIView.createOrderSuccess(orderId);
                    } else {
                        // In each failing branch, dismiss comes before the failure callback, so
                        // the view handles the failure with the dialog already closed.
                        payIView.dismissProgressDialog();
                        payIView.createOrderFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payIView.dismissProgressDialog();
                    payIView.createOrderFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                payIView.dismissProgressDialog();
                // Transport errors get the fixed network-failure text, not the exception's
                // message.
                payIView.createOrderFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads the summary for a VIP category, sent as vip_category_id. This method closes its dialog
     * at the start of onSuccess and in onError, so the dialog closes on every outcome except
     * cancel.
     */
    public void getVipConfirmOrderData(int vipClassId) {
        RequestParams params = new RequestParams(Constant.VIP_CONFIRM_ORDER_URL);
        params.addBodyParameter("vip_category_id", "" + vipClassId);
        payIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                payIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        JSONObject orderInfoJo = jsonObject.getJSONObject("data").getJSONObject("order_info");
                        // fastjson binds order_info to VipConfirmOrderModel. If data or order_info
                        // is missing, getVipInfoFailure reports it below.
                        VipConfirmOrderModel vipConfirmOrderModel = JSON.parseObject(orderInfoJo.toString(), VipConfirmOrderModel.class);
                        payIView.getVipInfoSuccess(vipConfirmOrderModel);
                    } else {
                        // A non-OK code passes the server's mes, or "" if absent, to
                        // getVipInfoFailure.
                        payIView.getVipInfoFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payIView.getVipInfoFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                payIView.dismissProgressDialog();
                payIView.getVipInfoFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 创建订单（购买vip）
     *
     * @param userId     用户id
     * @param vipClassId 开通的vip的类别id
     */
    public void createVipOrder(int userId, int vipClassId) {
        // The request has the same shape as createOrder but is keyed by vip_category_id. Its
        // results go to the same createOrderSuccess and createOrderFailure callbacks, so the
        // callback alone does not tell the view which kind of order was made.
        RequestParams params = new RequestParams(Constant.CREATE_VIP_ORDER_URL);
        params.addBodyParameter("user_id", "" + userId);
        params.addBodyParameter("vip_category_id", "" + vipClassId);
        // As in createOrder, the dialog stays open after a successful reply.
        payIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // order_sn is required here too; if data or order_sn is missing, the reply
                        // lands in the catch below.
                        String orderId = jsonObject.getJSONObject("data").getString("order_sn");
                        payIView.createOrderSuccess(orderId);
                    } else {
                        payIView.dismissProgressDialog();
                        payIView.createOrderFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payIView.dismissProgressDialog();
                    payIView.createOrderFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                payIView.dismissProgressDialog();
                payIView.createOrderFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取微信支付信息
     *
     * @param orderId 获取到的订单号
     */
    public void getWeixinPayInfo(String orderId) {
        RequestParams params = new RequestParams(Constant.PAY_INFO_URL);
        // pay_type is "3" for this call and "2" for getZhifubaoPayInfo; both post to PAY_INFO_URL
        // with the same order_sn field.
        params.addBodyParameter("pay_type", "3");
        // "" + orderId turns a null orderId into the text "null".
        params.addBodyParameter("order_sn", "" + orderId);
        // No dialog is shown here; the dismiss in onSuccess and onError closes one opened by an
        // earlier call such as createOrder, if there is one.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                payIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // data must be an object. Each of the seven fields falls back to "" when
                        // absent, so a partial reply still reaches getWeixinPayInfoSuccess with
                        // empty fields.
                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        WeixinPayModel weixinPayModel = new WeixinPayModel();
                        weixinPayModel.setAppid(dataJo.optString("appid", ""));
                        weixinPayModel.setNoncestr(dataJo.optString("noncestr", ""));
                        weixinPayModel.setWeixinPackage(dataJo.optString("package", ""));
                        weixinPayModel.setPartnerid(dataJo.optString("partnerid", ""));
                        weixinPayModel.setPrepayid(dataJo.optString("prepayid", ""));
                        // timestamp is kept as the string optString returns.
                        weixinPayModel.setTimestamp(dataJo.optString("timestamp", ""));
                        weixinPayModel.setSign(dataJo.optString("sign", ""));
                        payIView.getWeixinPayInfoSuccess(weixinPayModel);
                    } else {
                        payIView.getWeixinPayInfoFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON body, or a data that is missing or not an object, ends here.
                    payIView.getWeixinPayInfoFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                payIView.dismissProgressDialog();
                payIView.getWeixinPayInfoFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            // Cancel and finish are empty in all five requests.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取支付宝的支付信息
     *
     * @param orderId 订单id
     */
    public void getZhifubaoPayInfo(String orderId) {
        RequestParams params = new RequestParams(Constant.PAY_INFO_URL);
        params.addBodyParameter("pay_type", "2");
        params.addBodyParameter("order_sn", "" + orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                payIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // data is read with optString: a string value passes through unchanged, an
                        // object or array arrives as its JSON text, and an absent data gives "" to
                        // the success callback.
                        String data = jsonObject.optString("data", "");
                        payIView.getZhifubaoPayInfoSuccess(data);
                    } else {
                        payIView.getZhifubaoPayInfoFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payIView.getZhifubaoPayInfoFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                payIView.dismissProgressDialog();
                // Network failures in both pay-info calls close the dialog and report the same
                // fixed text through their own failure callback.
                payIView.getZhifubaoPayInfoFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
