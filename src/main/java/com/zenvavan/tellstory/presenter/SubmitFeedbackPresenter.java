/*
 * Validates and sends a user's feedback for a SubmitFeedbackIView. The phone is checked before the
 * content. If either is empty, a hint is toasted and no request or dialog is started. Otherwise
 * the user id, phone and content are posted, and the reply's code decides between submitSuccess
 * and submitFailure, each receiving the server's mes text.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SubmitFeedbackIView;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提交反馈Presenter
 */

public class SubmitFeedbackPresenter {
    /**
     * Supplies resources for hint and failure strings and the context for toasts.
     */
    private Context context;
    private SubmitFeedbackIView submitFeedbackIView;

    public SubmitFeedbackPresenter(Context context, SubmitFeedbackIView submitFeedbackIView) {
        this.context = context;
        this.submitFeedbackIView = submitFeedbackIView;
    }

    /**
     * 提交反馈
     */
    public void submitFeedback(int userId, String phone, String content) {
        // The phone is checked first, so when both fields are empty only the phone hint is shown.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.common_accont_hint));
        } else if (StringUtils.isEmpty(content)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.sfa_content_hint));
        } else {
            RequestParams params = new RequestParams(Constant.SUBMIT_FEEDBACK_URL);
            params.addBodyParameter("user_id",userId + "");
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("content", content);
            // The dialog is shown only after validation passes; both callbacks below dismiss it.
            submitFeedbackIView.showProgressDialog();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Dismissed before parsing so a malformed reply still clears the dialog.
                    submitFeedbackIView.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code", "");
                        String message = jsonObject.optString("mes", "");
                        if (code.equals(Constant.OK)) {
                            submitFeedbackIView.submitSuccess(message);
                        }else {
                            submitFeedbackIView.submitFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable JSON is reported as a submit failure with the generic
                        // exception text.
                        submitFeedbackIView.submitFailure(context.getResources().getString(R.string.common_exception));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    submitFeedbackIView.dismissProgressDialog();
                    // Network errors are toasted directly and do not call submitFailure, so the
                    // view gets no failure callback for them.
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
}
