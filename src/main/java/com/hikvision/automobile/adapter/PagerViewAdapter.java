/*
 * Pages through a fixed list of views that already exist, in a ViewPager. instantiateItem adds the
 * view for a page to the container and returns that view as the page key. isViewFromObject matches
 * by identity, and destroyItem removes the view again. No pager state is saved or restored.
 */
package com.hikvision.automobile.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    private List<View> views;

    public PagerViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means there is nothing to restore, and restoreState ignores what it gets.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserts at index 0 of the container. A view can have only one parent, so it must not
        // already be attached elsewhere.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return (views != null) ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
