/*
 * Callbacks for saving profile data and uploading a picture; a successful upload also hands over a
 * url.
 */
package com.zenvavan.tellstory.iview;

public interface PerfectDataIView {
    void perfectDataSuccess(String msg);
    void perfectDataFailure(String msg);

    void uploadPictureSuccess(String msg, String url);
    void uploadPictureFailure(String msg);

    void showProgressDialog();
    void dismissProgressDialog();
}
