/*
 * Loads one page of the user's collected stories and reports it to a MyCollectionIView. getData
 * posts the user id, page size and page, optionally showing a progress dialog. The callback reads
 * "data.my_collection", converts its "data" array to StoryModel objects with fastjson and passes
 * them on with the page count and total. Server rejections, a JSON reply of the wrong shape and
 * network errors all end in getDataFailure, with either the server's "mes" or a local resource
 * string.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyCollectionIView;
import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 我的收藏
 */

public class MyCollectionPresenter {
    private Context context;
    private MyCollectionIView myCollectionIView;


    public MyCollectionPresenter(Context context, MyCollectionIView myCollectionIView) {
        this.context = context;
        this.myCollectionIView = myCollectionIView;
    }

    //获取数据
    public void getData(int userId,int pageSize, int page,final boolean isShowLoading){
        // Numbers travel as decimal strings; user 7 asking for page 1 of size 10 sends "7", "10"
        // and "1".
        RequestParams params = new RequestParams(Constant.MY_COLLECTION_URL);
        params.addBodyParameter("user_id",""+userId);
        params.addBodyParameter("psize",""+pageSize);
        params.addBodyParameter("page",""+page);
        if(isShowLoading){
            myCollectionIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The dismissal sits inside the try, ahead of parsing, so the dialog closes
                    // whether or not the JSON is valid.
                    if(isShowLoading){
                        myCollectionIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if(code.equals(Constant.OK)){
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A missing "data" or "my_collection" object, or its "data" array, throws
                        // JSONException into the catch below.
                        JSONObject myCollection = data.getJSONObject("my_collection");
                        JSONArray jsonArray = myCollection.getJSONArray("data");
                        // "total" and "last_page" default to 0 when absent, so a reply without
                        // them still yields counts.
                        int total = myCollection.optInt("total",0);
                        int pageSum = myCollection.optInt("last_page",0);
                        List<StoryModel> storyModels = JSON.parseArray(jsonArray.toString(),StoryModel.class);
                        // A null list is reported with the server's "mes" text, which may be empty.
                        if(storyModels!=null){
                            myCollectionIView.getDataSuccess(storyModels,pageSum,total);
                        }else{
                            myCollectionIView.getDataFailure(message);
                        }
                    }else{
                        myCollectionIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myCollectionIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(isShowLoading){
                    myCollectionIView.dismissProgressDialog();
                }
                // Failures here use a fixed network message, so the view cannot tell which request
                // step failed.
                myCollectionIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
