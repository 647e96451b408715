/*
 * Keeps one full-screen player view matching the current orientation. onCreate runs setupViews and
 * then builds the view for the starting orientation, and onConfigurationChanged rebuilds it
 * whenever the orientation changes. For portrait or landscape, the previous view is removed from
 * the content container, a subclass factory supplies a new one, and that view is detached from any
 * parent and added over the content at full size. Landscape also requests fullscreen system UI.
 * onCreate is final, so subclasses hook in only through the three abstract methods.
 */
package com.hikvision.automobile.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsPlayerActivity extends BaseActivity {

    /**
     * Null until the first applyOrientation call; afterwards it is the view currently added to the
     * content.
     */
    private View playerView = null;

    private ViewGroup getContentContainer() {
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected void applyOrientation(int orientation) {
        // Any other orientation value, such as undefined, leaves the current view in place.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getContentContainer().removeView(playerView);
                playerView = createPortraitView();
                // A factory may return a view that is still attached elsewhere; adding a view that
                // already has a parent throws IllegalStateException.
                ViewGroup parent = (ViewGroup) playerView.getParent();
                if (parent != null) {
                    parent.removeView(playerView);
                }
                addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getContentContainer().removeView(playerView);
                playerView = createLandscapeView();
                ViewGroup parent2 = (ViewGroup) playerView.getParent();
                if (parent2 != null) {
                    parent2.removeView(playerView);
                }
                // Only the landscape view gets the fullscreen flag; the portrait view is added
                // without changing system UI flags.
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN );
                addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        applyOrientation(getResources().getConfiguration().orientation);
    }

    protected abstract void setupViews();
    protected abstract View createPortraitView();
    protected abstract View createLandscapeView();
}
