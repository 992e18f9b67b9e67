/*
 * Password reset callbacks: requesting a check code and submitting the change each report success
 * or failure with a message.
 */
package com.zenvavan.tellstory.iview;

public interface SubmitForgetPasswordIView {
    void modifySucccess(String msg);

    void modifyFailure(String msg);

    void getCheckCodeSucccess(String msg);

    void getCheckCodeFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
