/*
 * Changes the signed-in user's password after checking the form locally. modifyPassword validates
 * four fields in order, toasting the first empty one and sending nothing. Otherwise it shows the
 * progress dialog, posts the user id and the three passwords, and sends the server's "mes" to
 * modifyPasswordSuccess or modifyPasswordFailure depending on whether "code" equals Constant.OK.
 * Network errors are shown as a toast instead of reaching the view.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.ModifyPasswordIView;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 *修改密码
 */

public class ModifyPasswordPresenter {
    private Context context;
    private ModifyPasswordIView modifyPasswordIView;


    public ModifyPasswordPresenter(Context context, ModifyPasswordIView modifyPasswordIView) {
        this.context = context;
        this.modifyPasswordIView = modifyPasswordIView;
    }

    //修改密码
    public void modifyPassword(int userId,String phone,String oldPassword,String newPassword,String confirmPassword){
        // The phone is only checked for being non-empty; it is not part of the request.
        if(StringUtils.isEmpty(phone)){
            ToastUtils.toast(context,context.getResources().getString(R.string.common_accont_hint));
        }else if(StringUtils.isEmpty(oldPassword)){
            ToastUtils.toast(context,context.getResources().getString(R.string.mpa_old_password_hint_1));
        }else if(StringUtils.isEmpty(newPassword)){
            ToastUtils.toast(context,context.getResources().getString(R.string.mpa_new_password_hint_1));
        }else if(StringUtils.isEmpty(confirmPassword)){
            // The new and confirmation passwords are not compared here; both are sent as entered.
            ToastUtils.toast(context,context.getResources().getString(R.string.mpa_confirm_password_hint_1));
        }else {
            RequestParams params = new RequestParams(Constant.MODIFY_PASSWORD_URL);
            // userId is not validated and is sent as a decimal string, so 42 becomes "42".
            params.addBodyParameter("user_id",""+userId);
            // The old password goes under "npassword", the new one under "password" and the repeat
            // under "rpassword"; the parameter names do not match the variable names, so keep this
            // mapping exactly.
            params.addBodyParameter("npassword",oldPassword);
            params.addBodyParameter("password",newPassword);
            params.addBodyParameter("rpassword",confirmPassword);
            modifyPasswordIView.showProgressDialog();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Closing the dialog first keeps it from lingering if the reply cannot be
                    // parsed.
                    modifyPasswordIView.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code", "");
                        String message = jsonObject.optString("mes", "");
                        if(code.equals(Constant.OK)){
                            modifyPasswordIView.modifyPasswordSuccess(message);
                        }else{
                            modifyPasswordIView.modifyPasswordFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        modifyPasswordIView.modifyPasswordFailure(context.getResources().getString(R.string.common_exception));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    modifyPasswordIView.dismissProgressDialog();
                    // The view gets no failure callback here, only the toast and the closed
                    // dialog.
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
