/*
 * Search screen callbacks: one full result list and the hot search keys; there are no failure or
 * paging callbacks here.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.HotSearchKeyModel;
import com.zenvavan.tellstory.model.SearchResultModel;

import java.util.List;

public interface SearchIView {
    void searchSuccess(List<SearchResultModel> resultModelList);

    void getHotSearchKeySuccess(List<HotSearchKeyModel> data);

    void showProgressDialog();

    void dismissProgressDialog();
}
