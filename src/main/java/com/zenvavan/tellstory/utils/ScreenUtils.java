/*
 * Caches the screen width in pixels when init runs; until then getScreenWidth returns 0.
 */
package com.zenvavan.tellstory.utils;

import android.content.Context;

/**
 * 屏幕宽度，使用前先调用 init
 */
public class ScreenUtils {
    private static int screenWidth;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
