/*
 * Loads VIP types as one unpaged list, or a failure message; it also shows and dismisses a
 * progress dialog.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.VipClassModel;

import java.util.List;

/**
 * @类描述： VIP 类型
 */
public interface VipClassIView {
    void getDataSuccess(List<VipClassModel> data);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
