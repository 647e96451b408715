/*
 * Keeps its own list of pages, which callers replace as a whole with setFragments or empty with
 * clearFragments; the pager asks this list for pages and titles by index. Neither setter calls
 * notifyDataSetChanged, so the caller has to call it after a change.
 */
package com.hikvision.automobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.hikvision.automobile.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 车环的分页：每页一个 BaseFragment，页标题取自 getTitle()。
 * 页面整体替换时，getItemPosition 返回 POSITION_NONE，使旧页面被销毁重建。
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the pager.
     */
    public void setFragments(List<BaseFragment> list) {
        fragments.clear();
        fragments.addAll(list);
    }

    public void clearFragments() {
        fragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held instance rather than building a new one, so the same fragment object
        // comes back whenever this position is rebuilt.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Applies to every page, even unchanged ones, so each data change rebuilds all live pages.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
