/*
 * Loads the data for the user's own screen: the profile and an advertisement. Each is fetched with
 * an xUtils POST whose JSON reply must carry a code equal to Constant.OK before its data object is
 * read. getUserInfo wraps its request in MyIView's progress dialog and reports success or failure;
 * getAd shows no dialog and reports only success. The two calls share nothing but the stored
 * context and view, so they can run in any order.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyIView;
import com.zenvavan.tellstory.model.AdModel;
import com.zenvavan.tellstory.model.UserInfoModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的界面的P实现类：用户信息和广告
 */

public class MyPresenter {

    private Context context;
    private MyIView myIView;

    public MyPresenter(Context context, MyIView myIView) {
        this.context = context;
        this.myIView = myIView;
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     */
    public void getUserInfo(String userId) {
        // The user id is sent as given, under the body key user_id.
        RequestParams params = new RequestParams(Constant.GET_USER_INFO_URL);
        params.addBodyParameter("user_id", userId);
        myIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                myIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString with a non-null fallback never returns null, so the equals call
                    // below cannot throw on a missing key.
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // getJSONObject throws JSONException if data or my_info is absent, which
                        // sends control to the catch below.
                        JSONObject userInfoJo = jsonObject.getJSONObject("data").getJSONObject("my_info");
                        UserInfoModel userInfoModel = JSON.parseObject(userInfoJo.toString(), UserInfoModel.class);
                        myIView.getUserInfoSuccess(userInfoModel);
                    } else {
                        myIView.getUserInfoFailure(message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks those objects is only logged: the
                    // dialog is already dismissed, but the view gets neither success nor failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                myIView.dismissProgressDialog();
                // Transport errors show the shared network-failure toast instead of calling
                // getUserInfoFailure, so that callback only ever receives the server's message.
                ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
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
     * 获取广告
     */
    public void getAd() {
        // MyIView has no failure callback for the ad, so a failed request leaves the banner as it is.
        RequestParams params = new RequestParams(Constant.AD_URL);
        // The ad request sends no parameters and shows no progress dialog.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Any other code is ignored, as is a JSONException below; only a parsed ad
                    // reaches the view.
                    if (code.equals(Constant.OK)) {
                        JSONObject adJo = jsonObject.getJSONObject("data").getJSONObject("ad");
                        AdModel adModel = JSON.parseObject(adJo.toString(), AdModel.class);
                        myIView.showAd(adModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
