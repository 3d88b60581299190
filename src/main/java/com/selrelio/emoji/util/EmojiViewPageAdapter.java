/*
 * Pages a fixed list of prebuilt GridViews in a ViewPager. Each page adds the grid at its position
 * to the container and removes it again on destroy. The grid itself is the page key checked in
 * isViewFromObject.
 */
package com.selrelio.emoji.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmojiViewPageAdapter extends PagerAdapter {
    /**
     * Holds the caller's list itself, not a copy. Changes to that list need notifyDataSetChanged.
     */
    private List<GridView> mViews;

    public EmojiViewPageAdapter(List<GridView> views) {
        mViews = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
