/*
 * Serves the search screen with two requests: a list of hot search keywords, and results for a
 * typed keyword. Only the keyword request shows and dismisses a progress dialog; the result
 * request runs without one. Both unwrap the reply with org.json and bind the inner array to a
 * model class with fastjson. Both react only to an OK code, so other codes, parse errors and
 * network errors produce no view callback.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SearchIView;
import com.zenvavan.tellstory.model.HotSearchKeyModel;
import com.zenvavan.tellstory.model.SearchResultModel;
import com.zenvavan.tellstory.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchPresenter {

    private Context context;
    private SearchIView searchIView;

    public SearchPresenter(Context context, SearchIView searchIView) {
        this.context = context;
        this.searchIView = searchIView;
    }

    /* 0.获取推荐的热搜关键词 */
    public void getHotSearchKey() {
        // No body fields are sent with this request.
        RequestParams params = new RequestParams(Constant.GET_HOT_SEARCH_KEY_URL);
        searchIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before parsing, so it goes away whatever the reply holds.
                searchIView.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    if (code.equals(Constant.OK)) {

                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        JSONArray searchJa = dataJo.getJSONArray("search");
                        List<HotSearchKeyModel> hotSearchKeyModels = JSON.parseArray(searchJa.toString(), HotSearchKeyModel.class);

                        // Keywords are read from data.search and the parsed list goes straight to
                        // the view.
                        searchIView.getHotSearchKeySuccess(hotSearchKeyModels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the dialog is closed and the view is not told.
                searchIView.dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /* 搜索结果 */
    public void getSearchResult(int userId, String keywords, int size, int page) {
        // Uses the same endpoint and fields as the paged result loader, but reads no totals and
        // shows no dialog; page and size are sent as strings, so page 1 sends "1".
        RequestParams params = new RequestParams(Constant.GET_SEARCH_RESULT_URL);
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("keywords", keywords);
        params.addBodyParameter("psize", size + "");
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    if (code.equals(Constant.OK)) {

                        JSONObject dataJo = jsonObject.getJSONObject("data");
                        JSONObject storeListJo = dataJo.getJSONObject("store_list");
                        // Rows come from data.store_list.data; a missing level throws and is only
                        // logged.
                        JSONArray dataJa = storeListJo.getJSONArray("data");
                        List<SearchResultModel> searchResultModels = JSON.parseArray(dataJa.toString(), SearchResultModel.class);

                        if (searchResultModels != null) {
                            searchIView.searchSuccess(searchResultModels);
                        } else {
                            // A null list shows the no-data toast instead of calling the view.
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_no_search_data));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors get neither a toast nor a view callback.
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
}
