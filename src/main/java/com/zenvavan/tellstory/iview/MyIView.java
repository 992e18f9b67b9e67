/*
 * Callbacks for the user profile screen: user info or an error message, an AdModel to show, and
 * progress dialog control.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.AdModel;
import com.zenvavan.tellstory.model.UserInfoModel;

public interface MyIView {
    void getUserInfoSuccess(UserInfoModel data);
    void getUserInfoFailure(String msg);

    void showAd(AdModel ad);

    void showProgressDialog();
    void dismissProgressDialog();
}
