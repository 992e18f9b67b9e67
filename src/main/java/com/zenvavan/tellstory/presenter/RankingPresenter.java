/*
 * Fetches one page of ranking rows and hands them, with page and row totals, to RankingIView. The
 * caller picks the page and page size and decides whether a progress dialog is shown; the same
 * flag controls its dismissal in both callbacks. Replies are unwrapped from data.store and the
 * rows are bound to RangkingModel with fastjson. Every non-success outcome ends in
 * getRankingDataFailure with the server's text, a generic exception string or a network-failure
 * string.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.RankingIView;
import com.zenvavan.tellstory.model.RangkingModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RankingPresenter {

    private Context context;
    private RankingIView rankingIView;

    public RankingPresenter(Context context, RankingIView rankingIView) {
        this.context = context;
        this.rankingIView = rankingIView;
    }

    /* 获取排行数据 */
    public void getRankingData(int userId, int size, int page, final boolean isShowLoading) {
        // User id, page size and page number are sent as decimal strings; for example, size 20 and
        // page 3 become psize "20" and page "3".
        RequestParams params = new RequestParams(Constant.RANKING_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");

        // isShowLoading is final so the anonymous callback can read it and dismiss only a dialog
        // that this call opened.
        if (isShowLoading) {
            rankingIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissal comes before parsing, so a malformed reply still closes the
                    // dialog.
                    if (isShowLoading) {
                        rankingIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    // Only an OK code reaches the view with data; any other code is a failure.
                    if (code.equals(Constant.OK)) {
                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        JSONObject storeJo = dataJo.getJSONObject("store");
                        // Expected shape is data.store.data as an array; a missing level throws
                        // and is reported as a failure.
                        JSONArray dataJa = storeJo.getJSONArray("data");

                        // Both totals fall back to 0 when absent; the view receives the page count
                        // before the row count.
                        int dataSum = storeJo.optInt("total", 0);
                        int pageSum = storeJo.optInt("last_page", 0);

                        List<RangkingModel> rangkingModels = JSON.parseArray(dataJa.toString(), RangkingModel.class);
                        // A null result from fastjson is reported as a failure carrying the
                        // server's message, even though the code was OK.
                        if (rangkingModels != null) {
                            rankingIView.getRankingDataSuccess(rangkingModels, pageSum, dataSum);
                        } else {
                            rankingIView.getRankingDataFailure(message);
                        }
                    } else {
                        rankingIView.getRankingDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors use the generic exception string, which is kept apart from the
                    // network-failure text used in onError.
                    rankingIView.getRankingDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading) {
                    rankingIView.dismissProgressDialog();
                }
                rankingIView.getRankingDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
