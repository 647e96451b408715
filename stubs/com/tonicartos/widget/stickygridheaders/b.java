// Stand-in for the refresh listener of the app's fork of stickygridheaders
// (com.tonicartos.widget.stickygridheaders.b, its name as the callers use it). PullToRefreshLayout
// calls b on a pull down (refresh) and a on a pull up at the end (load more). Both do nothing by
// default: some callers override only one of them.
package com.tonicartos.widget.stickygridheaders;

public abstract class b {

    /** Load more: the content was pulled up at its end. */
    public void a(PullToRefreshLayout pullToRefreshLayout) {
    }

    /** Refresh: the content was pulled down at its top. */
    public void b(PullToRefreshLayout pullToRefreshLayout) {
    }
}
