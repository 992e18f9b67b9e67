/*
 * Drives the story detail screen of a StoryDetailIView through four POST requests that share one
 * progress dialog. getStoryDetail fetches data.store as a StoryDetailModel and, after handing it
 * to the view, chains getStoryEpisode for the same story so the episode list loads next under the
 * same dialog. collection and admiration send a favourite or a like for the user and story. They
 * return the caller's RelativeLayout, ImageView and flag to the view unchanged so it can update
 * the widgets that were tapped. Detail failures go to getDataFailure, while the other three
 * requests report problems with toasts.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.StoryDetailIView;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StoryDetailPresenter {
    /**
     * Supplies resources for failure strings and the context for toasts.
     */
    private Context context;
    private StoryDetailIView storyDetailIView;

    public StoryDetailPresenter(Context context, StoryDetailIView storyDetailIView) {
        this.context = context;
        this.storyDetailIView = storyDetailIView;
    }

    /**
     * 获取故事详情数据
     */
    public void getStoryDetail(final int storeId, final int userId) {
        RequestParams params = new RequestParams(Constant.STORY_DETAIL_URL);
        // The server key is store_id in every request of this class, whatever the local variable
        // is called.
        params.addBodyParameter("store_id", storeId + "");
        params.addBodyParameter("user_id", userId + "");
        // This dialog stays up across the detail request and the episode request that follows it.
        // On success it is getStoryEpisode that dismisses it; a failure dismisses it here.
        storyDetailIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        JSONObject storeJo = jsonObject.getJSONObject("data").getJSONObject("store");

                        StoryDetailModel storyDetailModel = JSON.parseObject(storeJo.toString(), StoryDetailModel.class);
                        // The view gets the detail before the episode request is sent, so detail
                        // content can appear while episodes are still loading.
                        storyDetailIView.getDataSuccess(storyDetailModel);
                        // storeId is passed as text because getStoryEpisode takes the story id as
                        // a String.
                        getStoryEpisode(userId, storeId + "");
                    } else {
                        // Only the failure paths dismiss here; the success path leaves the dialog
                        // up for getStoryEpisode to close.
                        storyDetailIView.dismissProgressDialog();
                        storyDetailIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    storyDetailIView.dismissProgressDialog();
                    storyDetailIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyDetailIView.dismissProgressDialog();
                // The thrown error is dropped; the view only gets the generic network-failure
                // string.
                storyDetailIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
        RequestParams params = new RequestParams(Constant.COLLECTION_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        // This request shows its own dialog, and both of its callbacks dismiss it.
        storyDetailIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing so a malformed reply does not leave the dialog on
                // screen.
                storyDetailIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // The layout, image and isCollection value come straight from the caller;
                        // this presenter neither reads nor changes them and leaves the meaning of
                        // the flag to the view.
                        storyDetailIView.collectionSucesss(relativeLayout, imageView, isCollection);
                        // The server's mes text is toasted on both outcomes, so the user sees the
                        // server's own wording for success and refusal alike.
                        ToastUtils.toast(context, message);
                    } else {
                        ToastUtils.toast(context, message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged here; the view gets no
                    // callback and no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyDetailIView.dismissProgressDialog();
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
     * 点赞请求
     */
    public void admiration(int userId, int storyId, final RelativeLayout relativeLayout, final ImageView imageView, final int isAdmiration) {
        // Same request shape as collection, sent to the admiration endpoint with the same user_id
        // and store_id keys.
        RequestParams params = new RequestParams(Constant.ADMIRATION_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        storyDetailIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyDetailIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // As with collection, the widgets and the isAdmiration flag are handed
                        // back to the view unchanged.
                        storyDetailIView.admirationSucesss(relativeLayout, imageView, isAdmiration);
                        ToastUtils.toast(context, message);
                    } else {
                        ToastUtils.toast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyDetailIView.dismissProgressDialog();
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
     * 获取故事的集
     */
    public void getStoryEpisode(int userId, String storyId) {
        // Usually reached from getStoryDetail's success path; both callbacks below dismiss the
        // dialog that request left open.
        RequestParams params = new RequestParams(Constant.STORY_EPISODE_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Dismissing before parsing means a bad reply still clears the dialog.
                storyDetailIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // Here data.store is an array of episodes, not the single object that
                        // getStoryDetail reads under the same key name.
                        JSONArray storeJa = jsonObject.getJSONObject("data").getJSONArray("store");

                        List<EpisodeModel> episodeModels = JSON.parseArray(storeJa.toString(), EpisodeModel.class);

                        // When parsing yields null the view is not called and no message is shown.
                        if (episodeModels != null) {

                            storyDetailIView.getStoryEpisodeSuccess(episodeModels);
                        }
                    } else {
                        // Episode failures are toasted rather than sent to getDataFailure, so
                        // detail already on screen stays in place.
                        ToastUtils.toast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toast(context, context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyDetailIView.dismissProgressDialog();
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
