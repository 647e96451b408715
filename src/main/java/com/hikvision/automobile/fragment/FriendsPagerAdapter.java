/*
 * Serves pages from a list the caller owns, keeping the reference so its size and entries are read
 * live.
 */
package com.hikvision.automobile.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hikvision.automobile.base.BaseFragment;

import java.util.List;

/**
 * 车友圈的分页：广场和同城
 */
public class FriendsPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    public FriendsPagerAdapter(CarFriendsCircleFragment parent, FragmentManager fm,
            List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager does not already hold a
        // fragment for the position, so replacing a list entry later does not swap a page already
        // created.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
