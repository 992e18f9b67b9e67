package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

/**
 * @类描述： 录音作品
 */
public interface RecordIView {

    /**
     * Paged recording list; the total page and item counts arrive with each batch.
     */
    void getDataSuccess(List<StoryModel> data, int pageSum, int dataSum);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
