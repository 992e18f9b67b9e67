package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.MessageModel;

import java.util.List;

/**
 * Paged message list; pageIndex and totalPage arrive with each page of data.
 */
public interface MessageIView {
    void getMessageSuccess(List<MessageModel> data, int pageIndex, int totalPage);

    void getMessageFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
