/*
 * Loads the list of VIP course categories for a VipClassIView. The request is a POST with no body
 * parameters. The reply's data.vip_category array is converted into VipClassModel objects with
 * fastjson and passed to getDataSuccess. Unlike the paged presenters, there is no page number, no
 * count and no way to skip the progress dialog.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.VipClassIView;
import com.zenvavan.tellstory.model.VipClassModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * vip课程列表Presenter
 */

public class VipClassPresenter {
    /**
     * Only used to read localized failure strings.
     */
    private Context context;
    private VipClassIView vipClassIView;

    public VipClassPresenter(Context context, VipClassIView vipClassIView) {
        this.context = context;
        this.vipClassIView = vipClassIView;
    }

    /**
     * 获取vip课程列表
     */
    public void getVipClass() {
        // No parameters are added, so the endpoint address alone selects the data.
        RequestParams params = new RequestParams(Constant.VIP_CLASS_URL);
        vipClassIView.showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed at the top of the try so the dialog closes whether or not parsing
                    // succeeds.
                    vipClassIView.dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if (code.equals(Constant.OK)) {
                        // Throws JSONException if data or vip_category is missing, and the catch
                        // reports that with the generic exception text.
                        JSONArray vipCategoryJa = jsonObject.getJSONObject("data").getJSONArray("vip_category");

                        List<VipClassModel> vipClassModels = JSON.parseArray(vipCategoryJa.toString(), VipClassModel.class);
                        if (vipClassModels != null) {
                            vipClassIView.getDataSuccess(vipClassModels);
                        } else {
                            // A null list is reported as a failure with the server's mes text.
                            vipClassIView.getDataFailure(message);
                        }
                    } else {
                        vipClassIView.getDataFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    vipClassIView.getDataFailure(context.getResources().getString(R.string.common_exception));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                vipClassIView.dismissProgressDialog();
                // The thrown error is dropped; the view only gets the generic network-failure
                // string.
                vipClassIView.getDataFailure(context.getResources().getString(R.string.common_request_network_failure));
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
