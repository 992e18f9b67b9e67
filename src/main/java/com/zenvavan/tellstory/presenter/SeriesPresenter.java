/*
 * Loads one page of stories in a series for a SeriesIView by posting the user id, series id, page
 * size and page number to the series endpoint. The callback unpacks data.series and turns its data
 * array into StoryModel objects with fastjson. It hands them to the view together with the series'
 * last page and total counts. Server errors, unparsable JSON and network errors are reported to
 * the view through getDataFailure with a message, and the progress dialog is used only when
 * isShowLoading is true.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SeriesIView;
import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SeriesPresenter {
    /**
     * Used only to look up localized failure strings from resources.
     */
    private Context context;
    private SeriesIView seriesIView;

    public SeriesPresenter(Context context, SeriesIView seriesIView) {
        this.context = context;
        this.seriesIView = seriesIView;
    }

    /**
     * 获取系列数据
     */
    public void getData(int userId, int seriesId, int size, int page, final boolean isShowLoading) {
        // Each int is sent as its decimal text, so page 3 with size 10 goes out as "3" and "10".
        RequestParams params = new RequestParams(Constant.SERIES_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("series_id", seriesId + "");
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");
        // The dialog is shown only when the caller asks, and both callbacks dismiss it under the
        // same flag, so a call with isShowLoading false never touches the dialog.
        if (isShowLoading){
            seriesIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissing before parsing means the dialog is already gone if parsing below
                    // throws.
                    if (isShowLoading){
                        seriesIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns the given default instead of throwing, so a reply without
                    // code or mes still parses, and only the code comparison decides the branch.
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // getJSONObject and getJSONArray throw JSONException when a key is absent,
                        // and the catch below reports it to the view as a failure.
                        JSONObject seriesJo = jsonObject.getJSONObject("data").getJSONObject("series");

                        JSONArray dataJa=seriesJo.getJSONArray("data");

                        // Both counts fall back to 0 when their keys are absent; getDataSuccess
                        // takes the page count before the item total.
                        int dataSum = seriesJo.optInt("total", 0);
                        int pageSum = seriesJo.optInt("last_page", 0);

                        List<StoryModel> storyModels = JSON.parseArray(dataJa.toString(), StoryModel.class);
                        if (storyModels != null) {
                            seriesIView.getDataSuccess(storyModels,pageSum,dataSum);
                        } else {
                            // A null list is reported as a failure with the server's mes text,
                            // even though the code matched.
                            seriesIView.getDataFailure(message);
                        }
                    } else {
                        seriesIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    seriesIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading){
                    seriesIView.dismissProgressDialog();
                }
                // The thrown error is not passed on; the view only gets the generic
                // network-failure string.
                seriesIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
