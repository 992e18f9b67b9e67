/*
 * Converts a dip count to pixels, scaled by the display metrics of the given context.
 */
package com.zenvavan.tellstory.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Dip, Px转换
 */
public class DimenUtil {

    /**
     * dip to px
     */
    public static float dipToPx(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
