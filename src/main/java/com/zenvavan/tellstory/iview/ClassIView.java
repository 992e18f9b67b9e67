package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

/**
 * Screen contract for a paged story list; success delivers one page plus the total page count and
 * the total item count.
 */
public interface ClassIView {
    void getDataSuccess(List<StoryModel> data, int pageSum, int dataSum);

    /**
     * Failure carries only a message string, no partial data.
     */
    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
