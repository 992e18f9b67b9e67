/*
 * Callbacks for editing personal data: saving the data, uploading a picture and loading user info
 * each report success or failure separately.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.UserInfoModel;

/**
 * @类描述： 个人信息接口
 */
public interface MyPerfectDataIView {

    void perfectDataSuccess(String msg);

    void perfectDataFailure(String msg);

    /**
     * A successful upload hands over a url alongside the message.
     */
    void uploadPictureSuccess(String msg, String url);

    void uploadPictureFailure(String msg);

    void getUserInfoSuccess(UserInfoModel data);

    void getUserInfoFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
