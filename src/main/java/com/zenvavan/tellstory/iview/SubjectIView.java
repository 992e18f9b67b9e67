/*
 * Paged list of subjects, as SubjectModel rather than stories, with the total page and item
 * counts, or a failure message.
 */
package com.zenvavan.tellstory.iview;

import com.zenvavan.tellstory.model.SubjectModel;

import java.util.List;

/**
 * @类描述： 专题列表IView
 */
public interface SubjectIView {
    void getDataSuccess(List<SubjectModel> data, int pageSum, int dataSum);

    void getDataFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();
}
