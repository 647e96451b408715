/*
 * Keeps the fragment's two header views in step with the pager by setting its fields directly:
 * page 0 selects abSquare, page 1 selects abNear, and any other page clears both.
 */
package com.hikvision.automobile.fragment;

import android.support.v4.view.ViewPager;

/**
 * 车友圈翻页时切换顶部“广场/同城”的选中状态
 */
public class FriendsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final CarFriendsCircleFragment fragment;

    public FriendsPageChangeListener(CarFriendsCircleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.abSquare.setSelected(position == 0);
        fragment.abNear.setSelected(position == 1);
    }
}
