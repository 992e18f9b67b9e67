package com.zenvavan.tellstory.iview;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvavan.tellstory.model.QuestionModel;

/**
 * Question loading callbacks plus a collect result that hands back the tapped row and its icon.
 */
public interface PlayIView {
    void getQuestionSuccess(QuestionModel data);

    void getQuestionFailure(String msg);

    /**
     * The view gets the tapped row, its icon and the collect state before the tap, and flips it.
     */
    void collectionSucesss(RelativeLayout relativeLayout, ImageView imageView, int isCollection);

    void showProgressDialog();

    void dismissProgressDialog();
}
