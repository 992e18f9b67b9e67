/*
 * Loads one page of search results for a keyword and passes them, with page and row totals, to
 * SearchResultIView. The caller sets the page, page size and whether a progress dialog is shown;
 * the same flag decides dismissal in both callbacks. On an OK code the reply is unwrapped from
 * data.store_list and its rows are bound to SearchResultModel with fastjson. The success callback
 * is the only view callback used. Empty, failed or network-errored requests show a no-data toast
 * or produce nothing.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SearchResultIView;
import com.zenvavan.tellstory.model.SearchResultModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchResultPresenter {

    private Context context;
    private SearchResultIView searchResultIView;

    public SearchResultPresenter(Context context, SearchResultIView searchResultIView) {
        this.context = context;
        this.searchResultIView = searchResultIView;
    }

    /* 获取搜索结果数据 */
    public void getData(int userId, String keywords, int size, int page, final boolean isShowLoading) {
        // Posts to the same search endpoint as the search screen's result query, with paging
        // added; size 10 and page 4 send psize "10" and page "4".
        RequestParams params = new RequestParams(Constant.GET_SEARCH_RESULT_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("keywords", keywords);
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");

        if (isShowLoading) {
            searchResultIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Closing the dialog before parsing means a reply that throws still leaves no
                    // dialog open.
                    if (isShowLoading) {
                        searchResultIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Any other code ends the request silently, with the dialog already closed.
                    if (code.equals(Constant.OK)) {
                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        JSONObject storeListJo = dataJo.getJSONObject("store_list");
                        JSONArray dataJa = storeListJo.getJSONArray("data");

                        // Totals default to 0 when absent; getDataSuccess takes pageSum before
                        // dataSum.
                        int dataSum = storeListJo.optInt("total", 0);
                        int pageSum = storeListJo.optInt("last_page", 0);

                        List<SearchResultModel> searchResultModels = JSON.parseArray(dataJa.toString(), SearchResultModel.class);

                        // A null list shows the no-data toast; this presenter does not call
                        // the view's getDataFailure.
                        if (searchResultModels != null) {
                            searchResultIView.getDataSuccess(searchResultModels, pageSum, dataSum);
                        } else {
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_no_search_data));
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the view gets no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowLoading) {
                    searchResultIView.dismissProgressDialog();
                }
                // Network errors show the same no-data toast as an empty result, not a
                // network-failure message.
                ToastUtils.toast(context, context.getResources().getString(R.string.common_no_search_data));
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
