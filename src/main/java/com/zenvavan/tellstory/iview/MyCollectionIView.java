/*
 * Delivers one page of collected stories with the total page and item counts, or a failure
 * message.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

/**
 * @类描述： 我的收藏接口
 */
public interface MyCollectionIView {

    void getDataSuccess(List<StoryModel> data, int pageSum, int dataSum);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();

}
