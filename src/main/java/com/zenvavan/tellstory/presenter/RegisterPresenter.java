/*
 * Validates account input and drives two sign-up requests: asking for a verification code and
 * submitting the registration. Both methods check fields in order and stop at the first problem
 * with a toast, so invalid input sends no request and opens no dialog. Once a request is sent, a
 * progress dialog is shown and is dismissed first in both callbacks. An OK code reaches the view's
 * success callback with the server's "mes" text and any other code reaches the failure callback.
 * Network errors only show a toast.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RegisterIView;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterPresenter {

    private Context context;
    private RegisterIView registerIView;

    public RegisterPresenter(Context context, RegisterIView registerIView) {
        this.context = context;
        this.registerIView = registerIView;
    }

    /* 获取验证码 */
    public void getCheckCode(String account) {
        // An empty account gets its own hint before the length test runs.
        if (StringUtils.isEmpty(account)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_accont_hint));
            return;
        }
        // Only a lower bound is enforced: 10 characters are rejected, while 11 or more pass, and
        // nothing checks that they are digits.
        if (account.length() < 11) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_accont_hint_1));
            return;
        }

        RequestParams params = new RequestParams(Constant.GET_CHECK_CODE_URL);
        params.addBodyParameter("phone", account);
        // The type field is always "1" for this request.
        params.addBodyParameter("type", "1");

        registerIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                registerIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        registerIView.getCheckCodeSucccess(message);
                    } else {
                        registerIView.getCheckCodeFailure(message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, so the view gets neither code
                    // callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                registerIView.dismissProgressDialog();
                // Network errors show a toast and do not call getCheckCodeFailure.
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


    /* 注册 */
    public void register(String account, String checkCode, String password, String confirmPassword) {
        // Checks run in the order account, length, code, password, confirmation; the first failure
        // shows its hint and returns.
        if (StringUtils.isEmpty(account)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_accont_hint));
            return;
        }
        if (account.length() < 11) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_accont_hint_1));
            return;
        }
        if (StringUtils.isEmpty(checkCode)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_check_code_hint));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_password_hint));
            return;
        }
        // The confirmation reuses the password hint and is not compared with the password here;
        // both values go to the server as password and rpassword.
        if (StringUtils.isEmpty(confirmPassword)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_password_hint));
            return;
        }

        RequestParams params = new RequestParams(Constant.REGISTER_URL);
        params.addBodyParameter("phone", account);
        params.addBodyParameter("code", checkCode);
        params.addBodyParameter("password", password);
        params.addBodyParameter("rpassword", confirmPassword);

        registerIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                registerIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        registerIView.registerSucccess(message);
                    } else {
                        registerIView.registerFailure(message);
                    }
                } catch (JSONException e) {
                    // Invalid JSON is only logged; neither registerSucccess nor registerFailure
                    // runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                registerIView.dismissProgressDialog();
                // As with the code request, a network error produces only a toast and no
                // registerFailure call.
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
