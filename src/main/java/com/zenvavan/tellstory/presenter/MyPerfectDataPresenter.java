/*
 * Handles a user's profile for a MyPerfectDataIView: perfectData checks four text fields and posts
 * them, uploadPicture sends avatar image data, and getUserInfo loads the stored profile. Each
 * method shows the view's progress dialog before posting and dismisses it first thing in onSuccess
 * and onError. Replies are read as JSON with a code and mes. A code equal to Constant.OK leads to
 * the matching success callback, and any other code or a parse error leads to the failure
 * callback. Transport errors become a toast.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyPerfectDataIView;
import com.zenvavan.tellstory.model.UserInfoModel;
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

public class MyPerfectDataPresenter {

    /**
     * Needed for toasts and for resource strings in every callback.
     */
    private Context context;
    private MyPerfectDataIView myPerfectDataIView;

    /**
     * Holds both arguments for the presenter's lifetime; the anonymous callbacks read them when
     * replies arrive, after the method has returned.
     */
    public MyPerfectDataPresenter(Context context, MyPerfectDataIView myPerfectDataIView) {
        this.context = context;
        this.myPerfectDataIView = myPerfectDataIView;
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
        // Fields are checked in this order, and only the first empty one is toasted. The method
        // then returns with no request and no dialog, so the view gets no callback. With both
        // nickname and age empty, only the nickname hint shows.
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
        // The user id comes from SPUtils under Constant.USER_ID; if none is stored, "-1" is
        // posted.
        params.addBodyParameter("user_id", "" + SPUtils.getInt(Constant.USER_ID, -1));
        params.addBodyParameter("headimg", pictureStr);
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("age", age);
        params.addBodyParameter("birthday", birthday);
        // Shown only after validation passes, so the early returns above leave no dialog to close.
        myPerfectDataIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                myPerfectDataIView.dismissProgressDialog();
                try {
                    // A body that is not JSON object text throws JSONException and ends in the
                    // common_exception failure.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Only code is read here; mes is not used. A non-OK code is reported with the
                    // common_request_network_failure text.
                    if (code.equals(Constant.OK)) {
                        myPerfectDataIView.perfectDataSuccess(context.getResources().getString(R.string.pda_submit_data_success));
                    } else {
                        myPerfectDataIView.perfectDataFailure(context.getResources().getString(R.string.common_request_network_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myPerfectDataIView.perfectDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                myPerfectDataIView.dismissProgressDialog();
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
        RequestParams params = new RequestParams(Constant.UPLOAD_PICTURE_URL);
        // The caller passes the picture's bytes Base64-encoded, sent in the field named thumb.
        params.addBodyParameter("thumb", thumb);
        // Unlike the fields in perfectData, thumb is not checked before posting.
        myPerfectDataIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                myPerfectDataIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // mes goes to both the success and failure callbacks, so the view's message
                    // text comes from the reply.
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // url falls back to "" when absent. A missing data object is reported as
                        // a failure below.
                        String url = jsonObject.getJSONObject("data").optString("url", "");
                        myPerfectDataIView.uploadPictureSuccess(message, url);
                    } else {
                        // A non-OK code passes mes, or "" if absent, to uploadPictureFailure.
                        myPerfectDataIView.uploadPictureFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myPerfectDataIView.uploadPictureFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                myPerfectDataIView.dismissProgressDialog();
                // Transport errors toast common_upload_picture_failure. uploadPictureFailure is
                // only called for answers that arrived.
                ToastUtils.toast(context, context.getResources().getString(R.string.common_upload_picture_failure));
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
     * 获取用户个人资料
     *
     * @param userId 用户id
     */
    public void getUserInfo(int userId) {
        RequestParams params = new RequestParams(Constant.GET_USER_INFO_URL);
        // userId comes from the caller here, whereas perfectData reads the stored id.
        params.addBodyParameter("user_id", "" + userId);
        myPerfectDataIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Closed before parsing, so the dialog goes away whatever the reply holds.
                myPerfectDataIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // If data or my_info is missing, getUserInfoFailure reports it below.
                        JSONObject userInfoJo = jsonObject.getJSONObject("data").getJSONObject("my_info");
                        // fastjson fills UserInfoModel from my_info's fields by name.
                        UserInfoModel userInfoModel = JSON.parseObject(userInfoJo.toString(), UserInfoModel.class);
                        myPerfectDataIView.getUserInfoSuccess(userInfoModel);
                    } else {
                        myPerfectDataIView.getUserInfoFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myPerfectDataIView.getUserInfoFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                myPerfectDataIView.dismissProgressDialog();
                // As with the other calls here, getUserInfoFailure only receives answers that
                // arrived, and transport errors become a toast.
                ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
            }

            // Cancel and finish are empty in all three requests; the dialog is closed only in
            // onSuccess and onError.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
