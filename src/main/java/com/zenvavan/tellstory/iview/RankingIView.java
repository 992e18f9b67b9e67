package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.RangkingModel;

import java.util.List;

/**
 * Paged ranking list; each success carries the page index and the total page count.
 */
public interface RankingIView {
    void getRankingDataSuccess(List<RangkingModel> data, int pageIndex, int totalPage);

    void getRankingDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
