/*
 * Shows one CameraFragment as the only page of a ViewPager, so tests run the fragment under
 * pager-driven lifecycle calls instead of a plain container.
 */
package com.hikvision.automobile.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hikvision.automobile.fragment.CameraFragment;

/**
 * Test host: holds CameraFragment in a ViewPager page, as MainActivity's tab pager does.
 */
public class CameraHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter adds each page to its container by this id and builds the page's
        // fragment tag from it, so the pager needs a real id before the adapter is set.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new CameraFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        setContentView(pager);
    }
}
