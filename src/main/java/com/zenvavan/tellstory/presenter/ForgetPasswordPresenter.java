/*
 * Drives the password-recovery screen in two steps: requesting a verification code for a phone
 * number, then submitting a code with a new password. Each public method first checks its inputs
 * locally and, on the first failed check, shows a toast and sends nothing. Otherwise it shows the
 * view's progress dialog, posts the form with xUtils and reports the server's "code"/"mes" reply
 * to the view. Server-side rejections and unreadable replies go to the view's failure callbacks,
 * while network errors are only shown as a toast.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SubmitForgetPasswordIView;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 忘记密码
 */

public class ForgetPasswordPresenter {

    /**
     * Supplies resource strings and the toast host for validation and network messages.
     */
    private Context context;
    private SubmitForgetPasswordIView forgetPasswordIView;

    public ForgetPasswordPresenter(Context context, SubmitForgetPasswordIView forgetPasswordIView) {
        this.context = context;
        this.forgetPasswordIView = forgetPasswordIView;
    }

    //获取验证码
    public void getCheckCode(String phone){
        // Checks run in order: an empty phone gives the first hint, and a non-empty one shorter
        // than 11 characters, such as "1380013" (7), gives the second; only 11 or more characters
        // reach the request.
        if(StringUtils.isEmpty(phone)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint));
        }else if(phone.length()<11){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint_1));
        }else {
            RequestParams params = new RequestParams(Constant.GET_CHECK_CODE_URL);
            params.addBodyParameter("phone",phone);
            // The fixed "type" value "3" is sent with every code request made here.
            params.addBodyParameter("type","3");
            forgetPasswordIView.showProgressDialog();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is closed before parsing so it does not stay up if the reply is
                    // not valid JSON.
                    forgetPasswordIView.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code", "");
                        String message = jsonObject.optString("mes", "");
                        // Only a "code" equal to Constant.OK counts as success; a missing code
                        // defaults to "" and goes to the failure path with whatever "mes" held.
                        if(code.equals(Constant.OK)){
                            forgetPasswordIView.getCheckCodeSucccess(message);
                        }else{
                            forgetPasswordIView.getCheckCodeFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        forgetPasswordIView.getCheckCodeFailure(context.getResources().getString(R.string.common_exception));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    forgetPasswordIView.dismissProgressDialog();
                    // Unlike a server rejection, a network error bypasses the view's failure
                    // callback and is only toasted.
                    ToastUtils.toast(context,context.getResources().getString(R.string.common_request_network_failure));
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

    //重置密码/找回密码
    public void find(String phone,String checkCode,String password,String rpassword){
        // The first empty or short field stops validation; an empty new password and an empty
        // repeat share the same hint, and the two are not compared here, so both are sent exactly
        // as entered.
        if(StringUtils.isEmpty(phone)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint));
        }else if(phone.length()<11){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint_1));
        }else if(StringUtils.isEmpty(checkCode)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_check_code_hint));
        }else if(StringUtils.isEmpty(password)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_password_hint));
        }else if(StringUtils.isEmpty(rpassword)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_password_hint));
        }else {
            // The phone, the code and both password fields are posted as separate body parameters.
            RequestParams params = new RequestParams(Constant.FORGET_PASSWORD_URL);
            params.addBodyParameter("phone",phone);
            params.addBodyParameter("code",checkCode);
            params.addBodyParameter("password",password);
            params.addBodyParameter("rpassword",rpassword);
            forgetPasswordIView.showProgressDialog();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    forgetPasswordIView.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code", "");
                        String message = jsonObject.optString("mes", "");
                        if(code.equals(Constant.OK)){
                            // The server's "mes" text is handed to the view on both outcomes.
                            forgetPasswordIView.modifySucccess(message);
                        }else{
                            forgetPasswordIView.modifyFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        forgetPasswordIView.modifyFailure(context.getResources().getString(R.string.common_exception));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    forgetPasswordIView.dismissProgressDialog();
                    ToastUtils.toast(context,context.getResources().getString(R.string.common_request_network_failure));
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
}
