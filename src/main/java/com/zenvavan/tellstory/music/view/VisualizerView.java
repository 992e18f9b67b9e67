/*
 * Draws a bar chart of the most recent list passed to updateData, one white bar per value. Each
 * bar's height is scaled against the largest absolute value in the list. updateData only stores
 * the list and invalidates the view, so the drawing happens in the next onDraw.
 */
package com.zenvavan.tellstory.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * 音频频谱：每个值画一根柱子，高度按最大值缩放
 */
public class VisualizerView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The caller's list is kept by reference, so changes made to it later show up on the next
     * draw.
     */
    private ArrayList<Integer> data;

    public VisualizerView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void updateData(ArrayList<Integer> data, int sample) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.isEmpty()) {
            return;
        }
        // Starting at 1 keeps the division below from dividing by zero when every value is 0.
        int max = 1;
        for (Integer value : data) {
            max = Math.max(max, Math.abs(value));
        }
        float barWidth = getWidth() / (float) data.size();
        for (int i = 0; i < data.size(); i++) {
            // For example, values [64, 127, 0] in a 300 by 100 view give max 127, a bar width of
            // 100 and bar heights of about 50, 100 and 0.
            float barHeight = getHeight() * Math.abs(data.get(i)) / (float) max;
            float left = i * barWidth;
            // Each bar fills 80% of its slot, leaving a gap on its right, and rises from the
            // bottom edge.
            canvas.drawRect(left, getHeight() - barHeight, left + barWidth * 0.8f, getHeight(), paint);
        }
    }
}
