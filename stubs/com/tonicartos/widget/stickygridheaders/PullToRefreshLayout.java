// Stand-in for the pull-to-refresh layout of the app's fork of stickygridheaders
// (com.tonicartos.widget.stickygridheaders.PullToRefreshLayout): a FrameLayout around one content
// view (its first child). A drag down from the content's top calls the listener's b (refresh), a
// drag up at its end calls a (load more) when the content allows it; a(int) ends a refresh and
// b(int) ends a load. It draws no pull header.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private final int pullDistance;
    private b listener;
    private float downY;
    private boolean refreshing;
    private boolean loading;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(b listener) {
        this.listener = listener;
    }

    /** Ends a refresh. */
    public void a(int result) {
        refreshing = false;
    }

    /** Ends a load. */
    public void b(int result) {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Kept so that the rest of the drag reaches this layout even over empty content.
            return handled || listener != null;
        }
        View content = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null && content != null
                && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            if (dy > pullDistance && canPullDown(content)) {
                refreshing = true;
                listener.b(this);
            } else if (dy < -pullDistance && canPullUp(content)) {
                loading = true;
                listener.a(this);
            }
        }
        return handled;
    }

    private static boolean canPullDown(View content) {
        return content instanceof Pullable ? ((Pullable) content).canPullDown() : !content.canScrollVertically(-1);
    }

    private static boolean canPullUp(View content) {
        return content instanceof Pullable ? ((Pullable) content).canPullUp() : !content.canScrollVertically(1);
    }
}
