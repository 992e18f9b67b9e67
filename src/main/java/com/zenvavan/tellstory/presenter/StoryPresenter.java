/*
 * Loads the sections of the home story screen and handles its collection and like taps. Each is an
 * xUtils POST whose JSON reply needs a code equal to Constant.OK. getPicture, getRecommend,
 * getSleep and getSubject each show the view's progress dialog and dismiss it when a reply or a
 * network error arrives; they report either a success with parsed models or a failure callback,
 * including when the reply cannot be parsed as JSON. getRecommend and getSleep share getSeries,
 * which differs only by series id and sends its outcome through seriesResult. getMessageNum,
 * collection and admiration report only success to the view.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.StoryIView;
import com.zenvavan.tellstory.model.PictureModel;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.model.SubjectModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页故事的P实现类：轮播图、推荐、睡前故事、专题、未读消息数、收藏和点赞
 */
public class StoryPresenter {
    private Context context;
    private StoryIView storyIView;

    public StoryPresenter(Context context, StoryIView storyIView) {
        this.context = context;
        this.storyIView = storyIView;
    }

    /**
     * 获取轮播图
     */
    public void getPicture() {
        // The banner request sends no body parameters.
        RequestParams params = new RequestParams(Constant.PICTURE_URL);
        storyIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    if (code.equals(Constant.OK)) {
                        // getJSONArray throws if data or picture is missing, and the catch turns
                        // that into getPictureFailure.
                        JSONArray pictureJa = jsonObject.getJSONObject("data").getJSONArray("picture");
                        List<PictureModel> pictureModels = JSON.parseArray(pictureJa.toString(), PictureModel.class);
                        // The banner needs at least one picture: StoryFragment enables dot 0 and
                        // folds the pager position with % size.
                        if (pictureModels != null && pictureModels.size() > 0) {
                            storyIView.getPictureSuccess(pictureModels);
                        } else {
                            storyIView.getPictureFailure();
                        }
                    } else {
                        // A non-OK code fails without a toast; only network errors add one.
                        storyIView.getPictureFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the JSON errors in MyPresenter, a parse error here is reported as a
                    // failure, not just logged.
                    storyIView.getPictureFailure();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyIView.dismissProgressDialog();
                // On a network error the view gets both getPictureFailure and the shared
                // network-failure toast.
                storyIView.getPictureFailure();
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
     * 获取推荐故事（系列1）
     */
    public void getRecommend(int userId) {
        // Series 1 with isRecommend true, so the result reaches the recommend callbacks.
        getSeries(userId, 1, true);
    }

    /**
     * 获取睡前故事（系列2）
     */
    public void getSleep(int userId) {
        // Series 2 with isRecommend false, so seriesResult sends the result to the sleep
        // callbacks.
        getSeries(userId, 2, false);
    }

    /**
     * 首页只取系列的第一页6条，reply data.series.data
     */
    private void getSeries(int userId, int seriesId, final boolean isRecommend) {
        // isRecommend is final so the anonymous callback can read it. It alone decides which pair
        // of view callbacks seriesResult calls.
        RequestParams params = new RequestParams(Constant.SERIES_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("series_id", seriesId + "");
        // psize 6 with page 1 asks for the first page of six stories; no later page is requested
        // here.
        params.addBodyParameter("psize", "6");
        params.addBodyParameter("page", "1");
        storyIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Starting from null makes a non-OK code reach seriesResult as a failure.
                    List<StoryModel> storyModels = null;
                    if (code.equals(Constant.OK)) {
                        // A missing data, series or inner data key throws JSONException, which the
                        // catch treats like a non-OK code.
                        JSONArray dataJa = jsonObject.getJSONObject("data").getJSONObject("series").getJSONArray("data");
                        storyModels = JSON.parseArray(dataJa.toString(), StoryModel.class);
                    }
                    seriesResult(storyModels, isRecommend);
                } catch (JSONException e) {
                    e.printStackTrace();
                    seriesResult(null, isRecommend);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyIView.dismissProgressDialog();
                // A network error reports the same failure as a refused or unparsable reply, then
                // adds the shared toast.
                seriesResult(null, isRecommend);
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
     * Routes a series result: null means failure, any other list means success, and isRecommend
     * picks the recommend or sleep pair. For example, getSleep with a non-OK code gives
     * seriesResult(null, false), which calls getSleepFailure.
     */
    private void seriesResult(List<StoryModel> storyModels, boolean isRecommend) {
        if (isRecommend) {
            // Only null is tested, so any non-null list, even an empty one, is reported as
            // success.
            if (storyModels != null) {
                storyIView.getRecommendSucesss(storyModels);
            } else {
                storyIView.getRecommendFailure();
            }
        } else {
            if (storyModels != null) {
                storyIView.getSleepSucesss(storyModels);
            } else {
                storyIView.getSleepFailure();
            }
        }
    }

    /**
     * 获取首页专题：专题列表第一页的第一个
     */
    public void getSubject() {
        // psize 1 with page 1 fetches just one topic, the first in the list.
        RequestParams params = new RequestParams(Constant.MY_SUBJECT_URL);
        params.addBodyParameter("psize", "1");
        params.addBodyParameter("page", "1");
        storyIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    if (code.equals(Constant.OK)) {
                        // The topic list sits under data.topic.data, and each item is read as a
                        // SubjectModel.
                        JSONArray dataJa = jsonObject.getJSONObject("data").getJSONObject("topic").getJSONArray("data");
                        List<SubjectModel> subjectModels = JSON.parseArray(dataJa.toString(), SubjectModel.class);
                        // An empty list fails, since there is no first topic to show; otherwise
                        // only item 0 reaches the view.
                        if (subjectModels != null && subjectModels.size() > 0) {
                            storyIView.getSubjectSucesss(subjectModels.get(0));
                        } else {
                            storyIView.getSubjectFailure();
                        }
                    } else {
                        storyIView.getSubjectFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    storyIView.getSubjectFailure();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyIView.dismissProgressDialog();
                storyIView.getSubjectFailure();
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
     * 获取未读消息数，没有失败回调
     */
    public void getMessageNum(int userId) {
        // No progress dialog is shown, and nothing is reported unless the reply is OK.
        RequestParams params = new RequestParams(Constant.MESSAGE_NUM_URL);
        params.addBodyParameter("user_id", userId + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    if (code.equals(Constant.OK)) {
                        // optInt falls back to 0 when num is missing or not a number, so such a
                        // reply reports zero unread messages.
                        int num = jsonObject.getJSONObject("data").optInt("num", 0);
                        storyIView.getMessageNumSuccess(num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // Same request and handling as PlayPresenter.collection, reported to StoryIView instead.
        // The layout and image only pass through to the success callback.
        RequestParams params = new RequestParams(Constant.COLLECTION_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        storyIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // The pre-toggle flag goes back unchanged; the view flips it.
                        storyIView.collectionSucesss(relativeLayout, imageView, isCollection);
                    }
                    // The server's mes is toasted on every parsed reply, whether or not it
                    // succeeded.
                    ToastUtils.toast(context, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyIView.dismissProgressDialog();
                // A network error leaves the tapped control unchanged; only the toast reports it.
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
        // Works like collection but posts to ADMIRATION_URL. isAdmiration is passed back unchanged
        // to admirationSucesss, together with the tapped views.
        RequestParams params = new RequestParams(Constant.ADMIRATION_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("store_id", storyId + "");
        storyIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                storyIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // Only an OK code updates the view; a refusal shows just the toast below.
                        storyIView.admirationSucesss(relativeLayout, imageView, isAdmiration);
                    }
                    ToastUtils.toast(context, message);
                } catch (JSONException e) {
                    // An unparsable reply is only logged, so neither the like control nor a toast
                    // changes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                storyIView.dismissProgressDialog();
                // As with collection, a network error leaves the control as it was and shows the
                // shared failure text.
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
