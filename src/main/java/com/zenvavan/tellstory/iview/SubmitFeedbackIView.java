/*
 * Feedback submission result callbacks, each with a message, plus progress dialog show and hide.
 */
package com.zenvavan.tellstory.iview;

/**
 * @类描述： 提交反馈接口
 */
public interface SubmitFeedbackIView {

    void submitSuccess(String msg);

    void submitFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
