/*
 * Register flow callbacks: requesting a check code and submitting the registration each report
 * success or failure with a message.
 */
package com.zenvavan.tellstory.iview;

public interface RegisterIView {
    void getCheckCodeSucccess(String msg);

    void getCheckCodeFailure(String msg);

    void registerSucccess(String msg);

    void registerFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
