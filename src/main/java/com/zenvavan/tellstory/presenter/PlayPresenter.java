/*
 * Sends the player screen's POST requests through xUtils and reports the parsed results to
 * PlayIView. addPlayRecord fires and forgets. collection and getQuestion wrap their request in the
 * view's progress dialog and dismiss it when a reply or a network error arrives. User and story
 * ids go out as decimal strings under user_id and store_id. The presenter keeps no state between
 * calls beyond the context and view given to the constructor, so calls may overlap in any order.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.PlayIView;
import com.zenvavan.tellstory.model.QuestionModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Requests for the player screen: play record, collection and the screen-lock question.
 */
public class PlayPresenter {
    private Context context;
    private PlayIView playIView;

    public PlayPresenter(Context context, PlayIView playIView) {
        this.context = context;
        this.playIView = playIView;
    }

    /**
     * 添加播放记录
     */
    public void addPlayRecord(int userId, int storyId) {
        // Nothing is reported to the view; the record feeds the recent play and play record lists.
        RequestParams params = new RequestParams(Constant.ADD_PLAY_RECORD_URL);
        // String concatenation turns the int into its decimal text; for example, 42 is sent as
        // "42".
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        // All four callbacks are empty, so success, server refusal and network errors all go
        // unreported.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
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

    /**
     * 收藏请求
     */
    public void collection(int userId, int storyId, final RelativeLayout relativeLayout, final ImageView imageView, final int isCollection) {
        // relativeLayout and imageView are only carried through to collectionSucesss, so the view
        // can update the tapped control without looking it up again.
        RequestParams params = new RequestParams(Constant.COLLECTION_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        playIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                playIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // isCollection is the state before the tap; the view flips it.
                        playIView.collectionSucesss(relativeLayout, imageView, isCollection);
                    }
                    // The server's mes is toasted whether or not the code is OK, so a refused
                    // request is reported only by this toast.
                    ToastUtils.toast(context, message);
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged; the control keeps its old
                    // state and no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                playIView.dismissProgressDialog();
                // On a network error the control is also left unchanged, and only the shared
                // failure text is shown.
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
     * 获取解锁问题
     */
    public void getQuestion() {
        // The question request carries no body parameters.
        RequestParams params = new RequestParams(Constant.QUESTION_URL);
        playIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                playIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // Reads data.question; if it is missing, JSONException ends in the catch,
                        // where no callback reaches the view.
                        JSONObject questionJo = jsonObject.getJSONObject("data").getJSONObject("question");
                        QuestionModel questionModel = JSON.parseObject(questionJo.toString(), QuestionModel.class);
                        playIView.getQuestionSuccess(questionModel);
                    } else {
                        // Server refusals and network errors both go to getQuestionFailure with a
                        // text to show, giving the view a single failure path.
                        playIView.getQuestionFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                playIView.dismissProgressDialog();
                // Here the network-failure text goes through the view callback instead of a toast,
                // unlike collection.
                playIView.getQuestionFailure(context.getResources().getString(R.string.common_request_network_failure));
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
