/*
 * Loads one page of the user's own recordings from the record endpoint and passes them, with
 * totals, to RecordIView. It follows the same path as the recent-play loader. An optional progress
 * dialog is controlled by isShowLoading, then user id, page size and page are sent in a POST. The
 * reply is unwrapped and its rows are bound to StoryModel with fastjson. Rows are read from
 * data.my_preview here too; a missing level throws and ends in getDataFailure with a generic
 * exception string.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RecordIView;
import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordPresenter {

    private Context context;
    private RecordIView recordIView;

    public RecordPresenter(Context context, RecordIView recordIView) {
        this.context = context;
        this.recordIView = recordIView;
    }

    /* 获取我的录音数据 */
    public void getData(int userId, int size, int page, final boolean isShowLoading) {
        // Page size and page are sent as strings; for example, page 2 with size 15 becomes page
        // "2" and psize "15".
        RequestParams params = new RequestParams(Constant.MY_RECORD_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");

        if (isShowLoading) {
            recordIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissing before parsing keeps a malformed reply from leaving the dialog
                    // open.
                    if (isShowLoading) {
                        recordIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    final String message = jsonObject.optString("mes", "");
                    // A non-OK code reaches the view as a failure with the server's "mes" text.
                    if (code.equals(Constant.OK)) {
                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        JSONObject previewJo = dataJo.getJSONObject("my_preview");
                        JSONArray dataJa = previewJo.getJSONArray("data");

                        // Missing totals become 0; getDataSuccess takes the page count before the
                        // row count.
                        int dataSum = previewJo.optInt("total", 0);
                        int pageSum = previewJo.optInt("last_page", 0);

                        List<StoryModel> models = JSON.parseArray(dataJa.toString(), StoryModel.class);
                        // A null list from fastjson is reported as a failure with the server's
                        // message.
                        if (models != null) {
                            recordIView.getDataSuccess(models, pageSum, dataSum);
                        } else {
                            recordIView.getDataFailure(message);
                        }
                    } else {
                        recordIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading) {
                    recordIView.dismissProgressDialog();
                }
                // Network errors use the network-failure string rather than the exception string
                // used for parse errors.
                recordIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
