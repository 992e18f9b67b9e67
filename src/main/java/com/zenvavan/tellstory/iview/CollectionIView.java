/*
 * Callbacks a screen implements to learn whether a collect request succeeded or failed, each with
 * a message.
 */
package com.zenvavan.tellstory.iview;

/**
 * @类描述： 作品收藏IView
 */
public interface CollectionIView {

    void collectionSuccess(String msg);

    void collectionFailure(String msg);

    void showProgressDialog();

    void dismissProgressDialog();

}
