/*
 * Performs phone-and-password login and third-party login against the server, then records the
 * signed-in state locally. Both entry points post a form with xUtils and show the view's progress
 * dialog until the reply arrives. When the reply's "code" equals Constant.OK, they write the login
 * flag and user id into SPUtils before passing the parsed LoginModel to the view. Other codes and
 * malformed JSON go to loginFailure, and network errors are only toasted. The two success paths
 * are identical, so a change to how a login is stored must be made in both.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.LoginIView;
import com.zenvavan.tellstory.model.LoginModel;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 登录
 */

public class LoginPresenter {
    private Context context;
    private LoginIView loginIView;


    public LoginPresenter(Context context, LoginIView loginIView) {
        this.context = context;
        this.loginIView = loginIView;
    }

    //登录
    public void login(String phone,String password){
        // Only emptiness is checked here; unlike the password-recovery flow there is no minimum
        // phone length.
        if(StringUtils.isEmpty(phone)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint));
        }else if(StringUtils.isEmpty(password)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_password_hint));
        }else {
            RequestParams params = new RequestParams(Constant.LOGIN_URL);
            params.addBodyParameter("phone",phone);
            params.addBodyParameter("password",password);
            loginIView.showProgressDialog();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    loginIView.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code", "");
                        String message = jsonObject.optString("mes", "");
                        if(code.equals(Constant.OK)){
                            // Reading "data" comes before any stored state changes, so a reply
                            // without it throws into the catch and leaves the login flag
                            // untouched.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Both the flag and the user id are set before the view is told of
                            // success, so code run from loginSuccess already sees them.
                            SPUtils.putBoolean(Constant.IS_LOGIN,true);
                            LoginModel loginModel = JSON.parseObject(data.toString(),LoginModel.class);
                            SPUtils.putInt(Constant.USER_ID,loginModel.getUser_id());
                            loginIView.loginSuccess(message,loginModel);
                        }else{
                            loginIView.loginFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginIView.loginFailure(context.getResources().getString(R.string.common_exception));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loginIView.dismissProgressDialog();
                    // A network error only produces a toast; loginFailure is not called, so the
                    // view learns nothing beyond the dialog closing.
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

    //第三方登录
    public void thirdLogin(String headImg, String sex,String nickName,String token,int loginType){
        // No local checks are made: the values from the third-party sign-in are posted as given,
        // with loginType sent as a decimal string, so 2 becomes "2".
        RequestParams params = new RequestParams(Constant.THIRD_LOGIN_URL);
        params.addBodyParameter("headimg",headImg);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("nickname",nickName);
        params.addBodyParameter("token",token);
        params.addBodyParameter("logintype",loginType+"");
        loginIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loginIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    // Same handling as the password login: flag, then user id, then the view
                    // callback.
                    if(code.equals(Constant.OK)){
                        JSONObject data = jsonObject.getJSONObject("data");
                        SPUtils.putBoolean(Constant.IS_LOGIN,true);
                        LoginModel loginModel = JSON.parseObject(data.toString(),LoginModel.class);
                        SPUtils.putInt(Constant.USER_ID,loginModel.getUser_id());
                        loginIView.loginSuccess(message,loginModel);
                    }else{
                        loginIView.loginFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that parses as JSON but lacks "data" ends here with the generic
                    // exception text.
                    loginIView.loginFailure(context.getResources().getString(R.string.common_exception));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loginIView.dismissProgressDialog();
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
