/*
 * Loads one page of stories that belong to a topic, for a SubjectListIView. The user id, topic id,
 * page size and page number are posted to the topic list endpoint. On success the callback walks
 * to data.topic.store and converts its data array into StoryModel objects with fastjson. It passes
 * them with last_page and total to getDataSuccess. Server errors, unparsable JSON and network
 * errors are reported through getDataFailure with a message, and the progress dialog is shown and
 * dismissed only when isShowLoading is true.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SubjectListIView;
import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 专题列表Presenter
 */
public class SubjectListPresenter  {
    /**
     * Only used to read localized failure strings.
     */
    private Context context;
    private SubjectListIView subjectListIView;

    public SubjectListPresenter(Context context, SubjectListIView subjectListIView) {
        this.context = context;
        this.subjectListIView = subjectListIView;
    }

    /**
     * 获取专题数据
     */
    public void getData(int userId, int subjectId, int size, int page, final boolean isShowLoading) {
        RequestParams params = new RequestParams(Constant.SUBJECT_LIST_URL);
        params.addBodyParameter("user_id", userId + "");
        // The subject id is sent under the server key topic_id.
        params.addBodyParameter("topic_id", subjectId + "");
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");
        // Passing false skips the dialog here and in both callbacks, so a show is never left
        // without its dismiss or the other way round.
        if (isShowLoading){
            subjectListIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissing first clears the dialog even when parsing below throws.
                    if (isShowLoading){
                        subjectListIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // optString falls back to the given default instead of throwing, so a reply
                    // without code or mes still reaches the comparison below.
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // The page object is nested three levels deep at data.topic.store. Any
                        // missing level throws JSONException, which is reported as a failure.
                        JSONObject storeJo = jsonObject.getJSONObject("data").getJSONObject("topic").getJSONObject("store");

                        JSONArray dataJa=storeJo.getJSONArray("data");

                        // A missing total or last_page becomes 0; getDataSuccess takes the page
                        // count before the item total.
                        int dataSum = storeJo.optInt("total", 0);
                        int pageSum = storeJo.optInt("last_page", 0);

                        List<StoryModel> storyModels = JSON.parseArray(dataJa.toString(), StoryModel.class);
                        if (storyModels != null) {
                            subjectListIView.getDataSuccess(storyModels,pageSum,dataSum);
                        } else {
                            // A null list is reported as a failure with the server's mes text,
                            // even though the code matched.
                            subjectListIView.getDataFailure(message);
                        }
                    } else {
                        subjectListIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subjectListIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading){
                    subjectListIView.dismissProgressDialog();
                }
                // The thrown error is dropped; the view only gets the generic network-failure
                // string.
                subjectListIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
