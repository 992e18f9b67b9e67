/*
 * Keeps at most one ProgressDialog per instance. The first show call creates it, and each later
 * show updates its message and shows it only if hidden. Cancel dismisses it only while it is
 * showing.
 */
package com.zenvavan.tellstory.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框
 * 每个实例只有一个对话框，重复显示或取消都不会叠加
 */
public class DialogUtil {
    private ProgressDialog progressDialog;

    public void showProgressDialog(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every call, so a second show with new text changes the dialog
        // already on screen.
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已关闭（not attached to window manager）
                e.printStackTrace();
            }
        }
    }
}
