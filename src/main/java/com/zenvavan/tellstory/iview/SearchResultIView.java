package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.SearchResultModel;

import java.util.List;

/**
 * @类描述： 搜索结果页
 */

public interface SearchResultIView {
    void getDataSuccess(List<SearchResultModel> data, int pageIndex, int totalPage);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
