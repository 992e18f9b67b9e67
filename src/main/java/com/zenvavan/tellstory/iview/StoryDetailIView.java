package com.zenvavan.tellstory.iview;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.StoryDetailModel;

import java.util.List;

/**
 * @类描述： 故事详情IView
 */
public interface StoryDetailIView {

    void getDataSuccess(StoryDetailModel data);

    void getDataFailure(String msg);

    /**
     * Both animated callbacks take the layout, the image to move and endX; the view runs the
     * animation.
     */
    void collectionSucesss(RelativeLayout rootView, ImageView anim, int endX);

    void admirationSucesss(RelativeLayout rootView, ImageView anim, int endX);

    /**
     * Episodes arrive separately from the detail data and have no failure callback.
     */
    void getStoryEpisodeSuccess(List<EpisodeModel> data);

    void showProgressDialog();

    void dismissProgressDialog();
}
