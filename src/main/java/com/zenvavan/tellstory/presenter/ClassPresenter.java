/*
 * Loads one page of stories for a category and hands the result to a ClassIView. getData posts the
 * category id, page size and page number to the category endpoint. The asynchronous callback
 * checks the reply's "code", then reads the nested "data.store_list" object and turns its "data"
 * array into StoryModel objects with fastjson. Success and error paths report to the view through
 * getDataSuccess or getDataFailure. The progress dialog is shown and dismissed only when the
 * caller asks for it.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.ClassIView;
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
 * 分类
 */

public class ClassPresenter {
    /**
     * Used only to look up localized failure text from resources.
     */
    private Context context;
    private ClassIView classIView;


    public ClassPresenter(Context context, ClassIView classIView) {
        this.context = context;
        this.classIView = classIView;
    }

    //获取数据
    public void getData(int categorysId,int pageSize, int page,final boolean isShowLoading){
        // All three values go as decimal strings in the POST body; for example category 5, size 10
        // and page 2 become "5", "10" and "2".
        RequestParams params = new RequestParams(Constant.CLASS_URL);
        params.addBodyParameter("categorys_id",""+categorysId);
        params.addBodyParameter("psize",""+pageSize);
        params.addBodyParameter("page",page+"");
        if(isShowLoading){
            classIView.showProgressDialog();
        }
        // The call returns at once and the callback below delivers the outcome later, so the view
        // may get results after getData has already returned.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissing before parsing means the dialog closes even when parsing below
                    // throws.
                    if(isShowLoading){
                        classIView.dismissProgressDialog();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if(code.equals(Constant.OK)){
                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing, which lands in the catch below with the generic exception text.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject storeList = data.getJSONObject("store_list");
                        JSONArray jsonArray = storeList.getJSONArray("data");
                        // A missing "total" or "last_page" falls back to 0 rather than failing the
                        // page.
                        int total = storeList.optInt("total",0);
                        int pageSum = storeList.optInt("last_page",0);
                        List<StoryModel> storyModels = JSON.parseArray(jsonArray.toString(),StoryModel.class);

                        // A null list is reported with the server's "mes" text, which may be empty.
                        if(storyModels!=null){
                            classIView.getDataSuccess(storyModels,pageSum,total);
                        }else{
                            classIView.getDataFailure(message);
                        }
                    }else{
                        classIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    classIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(isShowLoading){
                    classIView.dismissProgressDialog();
                }
                // Network failures use a fixed local message instead of any server text.
                classIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
