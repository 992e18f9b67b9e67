/*
 * Gives each screen its own DialogUtil and two calls to show a loading progress dialog and to
 * dismiss it, which subclasses use as their view's progress callbacks.
 */
package com.zenvavan.tellstory.activity;

import android.app.Activity;

import com.zenvavan.tellstory.utils.DialogUtil;

/**
 * 基类：统一的"加载中..."进度框
 */
public class BaseActivity extends Activity {
    private DialogUtil dialogUtil = new DialogUtil();

    public void baseShowProgressDialog() {
        dialogUtil.showProgressDialog(this, "加载中...");
    }

    public void baseDismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
    }
}
