/*
 * Login result callbacks: success carries a message and the LoginModel, failure only a message.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.LoginModel;

public interface LoginIView {
    void loginSuccess(String msg, LoginModel data);
    void loginFailure(String msg);

    void showProgressDialog();
    void dismissProgressDialog();
}
