/*
 * Adds only the two constructors to the pull-to-refresh list; layout inflation calls the (Context,
 * AttributeSet) one.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 可上拉加载、下拉刷新的列表
 */
public class CustomPTRListView extends PullToRefreshListView {

    public CustomPTRListView(Context context) {
        super(context);
    }

    public CustomPTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
