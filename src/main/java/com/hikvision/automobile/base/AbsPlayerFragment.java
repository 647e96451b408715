/*
 * Hands the holder of a subclass-supplied SurfaceView to onSurfaceReady, both when the surface is
 * created and on each portrait or landscape configuration change. onViewCreated stores the surface
 * from createSurfaceView and attaches a callback that forwards surfaceCreated. When a surface is
 * supplied, it also adds a 1x1 SurfaceView to the activity content at most once per fragment
 * instance.
 */
package com.hikvision.automobile.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbsPlayerFragment extends BaseFragment {

    private SurfaceView placeholderSurface;
    private SurfaceView playerSurface;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values make no call.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                // Uses the subclass surface. It is null until onViewCreated has run with a non-null
                // createSurfaceView().
                if (playerSurface != null) {
                    onSurfaceReady(playerSurface.getHolder());
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback is attached to the subclass surface.
        SurfaceView surfaceView = createSurfaceView();
        playerSurface = surfaceView;
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Fires each time the surface is created, which can happen again after it is
                    // destroyed. With the configuration path above, onSurfaceReady must tolerate
                    // repeated calls with the same holder.
                    onSurfaceReady(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // The null check keeps this to one added view per fragment instance, even if
            // onViewCreated runs again.
            if (placeholderSurface == null) {
                placeholderSurface = new SurfaceView(getActivity());
                getActivity().addContentView(placeholderSurface, new FrameLayout.LayoutParams(1, 1));
            }
        }

    }

    protected abstract SurfaceView createSurfaceView();

    protected abstract void onSurfaceReady(SurfaceHolder holder);
}
