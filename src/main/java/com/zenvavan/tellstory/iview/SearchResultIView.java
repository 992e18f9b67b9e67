/*
 * Paged search results: each success delivers one page plus the total page and item counts, and
 * failure gives a message.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.SearchResultModel;

import java.util.List;

/**
 * @类描述： 搜索结果页
 */

public interface SearchResultIView {
    void getDataSuccess(List<SearchResultModel> data, int pageSum, int dataSum);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
