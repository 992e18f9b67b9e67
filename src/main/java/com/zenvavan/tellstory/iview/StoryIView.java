package com.zenvavan.tellstory.iview;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvavan.tellstory.model.PictureModel;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.model.SubjectModel;

import java.util.List;

/**
 * Description: 首页故事
 */
public interface StoryIView {

    void getPictureSuccess(List<PictureModel> data);

    /**
     * Section failures carry no message, unlike most other views in this package.
     */
    void getPictureFailure();

    void getSubjectSucesss(SubjectModel data);

    void getSubjectFailure();

    void getRecommendSucesss(List<StoryModel> data);

    void getRecommendFailure();

    void getSleepSucesss(List<StoryModel> data);

    void getSleepFailure();

    /**
     * Reports only a count, with no failure callback.
     */
    void getMessageNumSuccess(int num);

    /**
     * Both callbacks get the tapped row, its icon and the state before the tap; the view flips it.
     */
    void collectionSucesss(RelativeLayout relativeLayout, ImageView imageView, int isCollection);

    void admirationSucesss(RelativeLayout relativeLayout, ImageView imageView, int isAdmiration);

    void showProgressDialog();

    void dismissProgressDialog();
}
