/*
 * Quick login result callbacks, the same shape as LoginIView: success carries a message and a
 * LoginModel.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.LoginModel;

public interface QuicklyLoginIView {
    void loginSuccess(String msg, LoginModel data);
    void loginFailure(String msg);

    void showProgressDialog();
    void dismissProgressDialog();
}
