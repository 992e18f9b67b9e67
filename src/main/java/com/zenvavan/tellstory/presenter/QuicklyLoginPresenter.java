/*
 * Posts a third-party login with picture, sex, nickname, token and login type, and turns the
 * server's JSON reply into view callbacks. A progress dialog is shown before the request and is
 * dismissed first in both the success and error callbacks. On an OK code, the login flag and user
 * id are written to SPUtils before loginSuccess runs, so both are stored when the view is told.
 * Any other code goes to loginFailure with the server's "mes" text.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.QuicklyLoginIView;
import com.zenvavan.tellstory.model.LoginModel;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends the quick-login request and reports the result to QuicklyLoginIView; success and error
 * close the progress dialog.
 */
public class QuicklyLoginPresenter {

    private Context context;
    private QuicklyLoginIView quicklyLoginIView;

    public QuicklyLoginPresenter(Context context, QuicklyLoginIView quicklyLoginIView) {
        this.context = context;
        this.quicklyLoginIView = quicklyLoginIView;
    }

    /* 登录 */
    public void login(String picture, String sex, String nickname, String token, int loginType) {
        // Every value is sent as a POST body field; loginType is turned into text by
        // concatenation, so 2 is sent as "2".
        RequestParams params = new RequestParams(Constant.THIRD_LOGIN_URL);
        params.addBodyParameter("headimg", picture);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("token", token);
        params.addBodyParameter("logintype", loginType + "");

        quicklyLoginIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                quicklyLoginIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    final String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // A missing "data" object throws here, before any preference is written,
                        // so in that case no login state is saved.
                        JSONObject dataJo = jsonObject.getJSONObject("data");

                        SPUtils.putBoolean(Constant.IS_LOGIN, true);// 默认保存登录状态

                        // The data object is turned back into text so fastjson can bind it to
                        // LoginModel; its user id is then stored alongside the login flag.
                        LoginModel loginModel = JSON.parseObject(dataJo.toString(), LoginModel.class);
                        SPUtils.putInt(Constant.USER_ID, loginModel.getUser_id());

                        quicklyLoginIView.loginSuccess(message, loginModel);
                    } else {
                        quicklyLoginIView.loginFailure(message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; neither loginSuccess nor
                    // loginFailure is called, though the dialog is already closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors show a toast instead of calling loginFailure.
                quicklyLoginIView.dismissProgressDialog();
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

}
