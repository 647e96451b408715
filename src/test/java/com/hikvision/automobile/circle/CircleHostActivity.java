/*
 * Hosts one fragment, whose class name comes in the "fragment" extra, inside a FrameLayout, so a
 * test can drive that fragment alone.
 */
package com.hikvision.automobile.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.haizhen.customone.R;

/**
 * Test host: shows the fragment class named by the "fragment" extra, as MainActivity's tab pager does.
 */
public class CircleHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment's views inflate with AppTheme attributes.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        setContentView(frame);
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
        getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
        // Runs the add at once, so the fragment's view exists when onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
