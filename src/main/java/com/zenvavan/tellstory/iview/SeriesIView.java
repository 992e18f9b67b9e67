/*
 * Paged story list for a series: success hands over one page with the total page and item counts.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

/**
 * @类描述： 大师系列VIew
 */
public interface SeriesIView {
    void getDataSuccess(List<StoryModel> data, int pageSum, int dataSum);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
