package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.MessageModel;

import java.util.List;

/**
 * Paged message list; the total page and message counts arrive with each page of data.
 */
public interface MessageIView {
    void getMessageSuccess(List<MessageModel> data, int pageSum, int dataSum);

    void getMessageFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
