package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.RangkingModel;

import java.util.List;

/**
 * Paged ranking list; each success carries the total page and item counts.
 */
public interface RankingIView {
    void getRankingDataSuccess(List<RangkingModel> data, int pageSum, int dataSum);

    void getRankingDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
