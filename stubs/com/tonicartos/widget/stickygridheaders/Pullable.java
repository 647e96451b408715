// Stand-in for the pull contract of the app's fork of stickygridheaders
// (com.tonicartos.widget.stickygridheaders): content that says when PullToRefreshLayout may start
// a refresh (pull down) or a load (pull up). Content that is not Pullable may be pulled whenever
// it cannot scroll further.
package com.tonicartos.widget.stickygridheaders;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
