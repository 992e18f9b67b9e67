/*
 * Result callbacks for a password change, each carrying a message, plus progress dialog show and
 * hide.
 */
package com.zenvavan.tellstory.iview;

public interface ModifyPasswordIView {
    void modifyPasswordSuccess(String msg);

    void modifyPasswordFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
