package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.StoryModel;

import java.util.List;

/**
 * @类描述： 最近播放
 */
public interface RecentPlayIView {

    /**
     * Paged recently played list; page numbers arrive with each batch of stories.
     */
    void getDataSuccess(List<StoryModel> data, int currentPage, int totalPage);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();

}
