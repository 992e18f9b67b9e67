/*
 * Loads one page of the user's recently played stories and passes them, with page and row totals,
 * to RecentPlayIView. The request carries user id, page size and page. The isShowLoading flag
 * decides both whether a progress dialog is shown and whether the callbacks dismiss it. A
 * successful reply is unwrapped from data.my_preview and its rows are bound to StoryModel with
 * fastjson. Other outcomes end in getDataFailure with the server text, a generic exception string
 * or a network-failure string.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RecentPlayIView;
import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecentPlayPresenter {

    private Context context;
    private RecentPlayIView recentPlayIView;

    public RecentPlayPresenter(Context context, RecentPlayIView recentPlayIView) {
        this.context = context;
        this.recentPlayIView = recentPlayIView;
    }

    /* 获取最近播放数据 */
    public void getData(int userId, int size, int page, final boolean isShowLoading) {
        // Numbers are sent as decimal strings; for example, page 1 with size 10 sends page "1" and
        // psize "10".
        RequestParams params = new RequestParams(Constant.RECENT_PLAY_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");

        if (isShowLoading) {
            recentPlayIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Closing the dialog before parsing means a reply that throws below still
                    // leaves no dialog open.
                    if (isShowLoading) {
                        recentPlayIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    final String message = jsonObject.optString("mes", "");
                    // A non-OK code reaches the view as a failure with the server's "mes" text.
                    if (code.equals(Constant.OK)) {
                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        // Rows are read from data.my_preview.data; a missing level throws and is
                        // reported as a failure.
                        JSONObject previewJo = dataJo.getJSONObject("my_preview");
                        JSONArray dataJa = previewJo.getJSONArray("data");

                        // Totals default to 0 when the keys are missing; the callback takes
                        // pageSum before dataSum.
                        int dataSum = previewJo.optInt("total", 0);
                        int pageSum = previewJo.optInt("last_page", 0);

                        List<StoryModel> models = JSON.parseArray(dataJa.toString(), StoryModel.class);
                        // A null list from fastjson is treated as a failure with the server's
                        // message, despite the OK code.
                        if (models != null) {
                            recentPlayIView.getDataSuccess(models, pageSum, dataSum);
                        } else {
                            recentPlayIView.getDataFailure(message);
                        }
                    } else {
                        recentPlayIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException reports the generic exception string rather than the
                    // server's message.
                    recentPlayIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading) {
                    recentPlayIView.dismissProgressDialog();
                }
                // Transport errors report the network-failure string, so the view can show
                // different text from a parse failure.
                recentPlayIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
