/*
 * Shows messages through one static Toast built once from the application context, so repeated
 * calls update and re-show the same object.
 */
package com.zenvavan.tellstory.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短暂显示
 * 屏蔽多次点击时，显示的多个Toast
 */
public class ToastUtils {
    private static Toast makeText;

    public static void toast(Context context, String showStr) {
        Context applicationContext = context.getApplicationContext();

        if (makeText == null) {
            makeText = Toast.makeText(applicationContext, "", Toast.LENGTH_SHORT);
        }

        makeText.setText(showStr);
        makeText.show();
    }
}
