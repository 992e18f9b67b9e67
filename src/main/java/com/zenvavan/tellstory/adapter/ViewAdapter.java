package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * 首页轮播图的无限循环适配器：位置按 position % size 取页面
 */
public class ViewAdapter extends PagerAdapter {

    private Context context;

    private List<View> pages;

    /**
     * How many live pager positions each page view currently stands for. With fewer than three
     * pages one view serves two positions, so it is only removed when none is left.
     */
    private int[] useCounts;

    public ViewAdapter(Context context, List<View> pages) {
        this.context = context;
        this.pages = pages;
        useCounts = new int[pages.size()];
    }

    @Override
    public int getCount() {
        // StoryFragment starts at item 5000000 and moves forward one page every 2 s.
        return pages.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % pages.size();
        View view = pages.get(index);
        // The same view may still sit in this or another container: detach it first.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        useCounts[index]++;
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position % pages.size();
        if (useCounts[index] > 0) {
            useCounts[index]--;
        }
        if (useCounts[index] == 0) {
            container.removeView((View) object);
        }
    }
}
