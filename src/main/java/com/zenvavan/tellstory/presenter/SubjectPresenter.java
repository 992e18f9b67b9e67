/*
 * Fetches one page of topics for a SubjectIView. Only the page size and page number are posted,
 * with no user id. The reply's data.topic object holds the topic array under data plus the total
 * and last_page counts. Topics are converted into SubjectModel objects with fastjson and handed to
 * getDataSuccess, while server errors, unparsable JSON and network errors reach getDataFailure.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SubjectIView;
import com.zenvavan.tellstory.model.SubjectModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SubjectPresenter {
    /**
     * Only used to read localized failure strings.
     */
    private Context context;
    private SubjectIView subjectIView;

    public SubjectPresenter(Context context, SubjectIView subjectIView) {
        this.context = context;
        this.subjectIView = subjectIView;
    }

    /**
     * 获取专题数据
     */
    public void getData(int size, int page, final boolean isShowLoading) {
        RequestParams params = new RequestParams(Constant.MY_SUBJECT_URL);
        // Each int is sent as its decimal text, so size 20 goes out as "20".
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");
        // The show and both dismisses sit behind the same flag, so the dialog calls stay paired.
        if (isShowLoading){
            subjectIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (isShowLoading){
                        // Dismissing before parsing means the dialog is gone even if parsing below
                        // throws.
                        subjectIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // Here data.topic is the paged object itself, one level shallower than in
                        // SubjectListPresenter, which reads data.topic.store.
                        JSONObject topicJo = jsonObject.getJSONObject("data").getJSONObject("topic");

                        JSONArray dataJa=topicJo.getJSONArray("data");

                        // Both counts default to 0 when absent; getDataSuccess takes the page
                        // count before the item total.
                        int dataSum = topicJo.optInt("total", 0);
                        int pageSum = topicJo.optInt("last_page", 0);
                        List<SubjectModel> subjectModels = JSON.parseArray(dataJa.toString(), SubjectModel.class);
                        if (subjectModels != null) {
                            subjectIView.getDataSuccess(subjectModels,pageSum,dataSum);
                        } else {
                            // A null list is reported as a failure with the server's mes text.
                            subjectIView.getDataFailure(message);
                        }
                    } else {
                        subjectIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subjectIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading){
                    subjectIView.dismissProgressDialog();
                }
                // The thrown error is dropped; the view only gets the generic network-failure
                // string.
                subjectIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
