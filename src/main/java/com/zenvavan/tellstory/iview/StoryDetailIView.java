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
     * Both callbacks get the tapped row, its icon and the state before the tap; the view flips it.
     */
    void collectionSucesss(RelativeLayout relativeLayout, ImageView imageView, int isCollection);

    void admirationSucesss(RelativeLayout relativeLayout, ImageView imageView, int isAdmiration);

    /**
     * Episodes arrive separately from the detail data and have no failure callback.
     */
    void getStoryEpisodeSuccess(List<EpisodeModel> data);

    void showProgressDialog();

    void dismissProgressDialog();
}
