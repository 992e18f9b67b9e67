/*
 * Fetches one page of the signed-in user's orders and hands the parsed list, page count and order
 * total to a MyOrderIView. getMyOrder posts the form fields with xUtils, and the anonymous
 * callback reads the reply's code, mes and data.order_list. It then calls either showOrderList or
 * getOrderFailure on the view. The context and view given to the constructor are kept for every
 * later callback.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyOrderIView;
import com.zenvavan.tellstory.model.OrderModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的订单p的实现类
 */

public class MyOrderPresenter {

    /**
     * Used only to look up the failure strings in resources.
     */
    private Context context;
    private MyOrderIView myOrderIView;

    public MyOrderPresenter(Context context, MyOrderIView myOrderIView) {
        this.context = context;
        this.myOrderIView = myOrderIView;
    }

    /**
     * 获取我的订单
     *
     * @param userId    登录者id
     * @param type      类型
     * @param size      一页显示个数
     * @param page      第几页
     * @param isLoading 是否显示进度条
     */
    public void getMyOrder(int userId, int type, int size, int page, final boolean isLoading) {
        // All four numbers are sent as decimal strings; for example, page 3 with size 10 is posted
        // as page="3" and psize="10".
        RequestParams params = new RequestParams(Constant.MY_ORDER_URL);
        params.addBodyParameter("user_id", "" + userId);
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("psize", "" + size);
        params.addBodyParameter("page", "" + page);

        // When isLoading is false, no dialog is shown, and the callback's matching isLoading
        // checks skip the dismiss, so shows and dismisses stay paired.
        if (isLoading) {
            myOrderIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (isLoading) {
                    myOrderIView.dismissProgressDialog();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    // Any code other than Constant.OK passes the server's mes to the view, or ""
                    // if mes is absent.
                    if (code.equals(Constant.OK)) {
                        // data, order_list and its data array are all required. If one is missing,
                        // the JSONException is printed and getOrderFailure gets the
                        // common_exception text.
                        JSONObject orderListJo = jsonObject.getJSONObject("data").getJSONObject("order_list");
                        JSONArray dataJa = orderListJo.getJSONArray("data");
                        // last_page and total fall back to 0 when absent, so the view can get a
                        // list with a page count of 0.
                        int pageSum = orderListJo.optInt("last_page", 0);
                        int orderSum = orderListJo.optInt("total", 0);
                        List<OrderModel> orderModels = JSON.parseArray(dataJa.toString(), OrderModel.class);
                        myOrderIView.showOrderList(orderModels, pageSum, orderSum);
                    } else {
                        myOrderIView.getOrderFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myOrderIView.getOrderFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isLoading) {
                    myOrderIView.dismissProgressDialog();
                }
                // Transport failures get the fixed network-failure text, not anything taken from
                // the exception.
                myOrderIView.getOrderFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            // Cancel and finish do nothing; all view updates happen in onSuccess and onError.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
