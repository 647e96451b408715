package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/**
 * A ListView inside PullToRefreshLayout: pull down at its top refreshes, pull up at its end loads
 * more while setCanPullUp allows it.
 */
public class PullableListView extends ListView implements Pullable {
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // -1 asks about scrolling up. With no room upwards, the list is at its top, which includes
        // when it is empty.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // Also true for an empty or fully visible list, since it cannot scroll down either.
        return canPullUp && !canScrollVertically(1);
    }
}
