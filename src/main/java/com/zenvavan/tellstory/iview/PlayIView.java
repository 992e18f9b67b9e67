package com.zenvavan.tellstory.iview;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvavan.tellstory.model.QuestionModel;

/**
 * Question loading callbacks plus a collect result that hands over views to animate.
 */
public interface PlayIView {
    void getQuestionSuccess(QuestionModel data);

    void getQuestionFailure(String msg);

    /**
     * The view receives the layout, the image to move and endX, and owns the animation itself.
     */
    void collectionSucesss(RelativeLayout rootView, ImageView anim, int endX);

    void showProgressDialog();

    void dismissProgressDialog();
}
