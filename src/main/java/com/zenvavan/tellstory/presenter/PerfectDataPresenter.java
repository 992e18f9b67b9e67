/*
 * Validates and submits a user's profile (avatar, nickname, age, birthday) and uploads avatar
 * image data for a PerfectDataIView. perfectData checks the four fields in order and posts them
 * with the stored user id. uploadPicture posts Base64 image data and passes the url from the reply
 * to the view. Both methods show the view's progress dialog before posting and dismiss it in
 * onSuccess and onError. OK replies go to success callbacks, other replies and parse errors go to
 * failure callbacks, and transport errors become a toast.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.PerfectDataIView;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我来完善个人资料的P实现类
 */

public class PerfectDataPresenter {

    /**
     * Used for toasts and for resource strings, both in validation and in every callback.
     */
    private Context context;
    private PerfectDataIView perfectDataIView;

    /**
     * Both arguments are held for the presenter's lifetime and are read by the callbacks after
     * each method returns.
     */
    public PerfectDataPresenter(Context context, PerfectDataIView perfectDataIView) {
        this.context = context;
        this.perfectDataIView = perfectDataIView;
    }

    /**
     * 我来完善个人资料
     *
     * @param pictureStr 头像路径
     * @param nickname   昵称
     * @param age        年龄
     * @param birthday   生日
     */
    public void perfectData(String pictureStr, String nickname, String age, String birthday) {
        // Only the first empty field is toasted, in the order picture, nickname, age, birthday.
        // The method then returns before any dialog or request.
        if (StringUtils.isEmpty(pictureStr)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.pda_picture_hint));
            return;
        }
        if (StringUtils.isEmpty(nickname)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.pda_nickname_hint));
            return;
        }
        if (StringUtils.isEmpty(age)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.pda_age_hint));
            return;
        }
        if (StringUtils.isEmpty(birthday)) {
            ToastUtils.toast(context, context.getResources().getString(R.string.pda_birthday_hint));
            return;
        }

        RequestParams params = new RequestParams(Constant.PERFECT_DATA_URL);
        // With no stored Constant.USER_ID, SPUtils yields -1 and "-1" is posted as user_id.
        params.addBodyParameter("user_id", "" + SPUtils.getInt(Constant.USER_ID, -1));
        params.addBodyParameter("headimg", pictureStr);
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("age", age);
        params.addBodyParameter("birthday", birthday);
        // Shown only once all four checks pass, so nothing needs dismissing on the early returns.
        perfectDataIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                perfectDataIView.dismissProgressDialog();
                try {
                    // A body that is not a JSON object throws JSONException and becomes the
                    // common_exception failure.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Only code is read here. A non-OK reply is reported with the
                    // common_request_network_failure text, and the server's mes is not used.
                    if (code.equals(Constant.OK)) {
                        perfectDataIView.perfectDataSuccess(context.getResources().getString(R.string.pda_submit_data_success));
                    } else {
                        perfectDataIView.perfectDataFailure(context.getResources().getString(R.string.common_request_network_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    perfectDataIView.perfectDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                perfectDataIView.dismissProgressDialog();
                // Transport errors go to a toast rather than perfectDataFailure, so the view's
                // failure callback only sees answers that arrived.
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
     * 上传头像
     *
     * @param thumb 图片数据（Base64）
     */
    public void uploadPicture(String thumb) {
        // Uploads the avatar. The caller passes the picture's bytes Base64-encoded, sent in the
        // field named thumb.
        RequestParams params = new RequestParams(Constant.UPLOAD_PICTURE_URL);
        // thumb is posted without any emptiness check, unlike the fields in perfectData.
        params.addBodyParameter("thumb", thumb);
        perfectDataIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before parsing, so it closes on every reply that arrives.
                perfectDataIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // mes, or "" if the reply has none, goes to both the success and failure
                    // callbacks.
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // url falls back to "" when absent. A missing data object is reported as
                        // a failure below.
                        String url = jsonObject.getJSONObject("data").optString("url", "");
                        perfectDataIView.uploadPictureSuccess(message, url);
                    } else {
                        perfectDataIView.uploadPictureFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    perfectDataIView.uploadPictureFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                perfectDataIView.dismissProgressDialog();
                // Transport errors toast common_upload_picture_failure. uploadPictureFailure is
                // only called for answers that arrived.
                ToastUtils.toast(context, context.getResources().getString(R.string.common_upload_picture_failure));
            }

            // Cancel and finish are empty in both requests; only onSuccess and onError close the
            // dialog.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
