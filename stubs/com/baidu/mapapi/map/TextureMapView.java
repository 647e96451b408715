// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.TextureMapView): a plain
// FrameLayout that owns a BaiduMap. Like the real view it has more than one child (the map area
// and a logo), since NearFragment removes the second one. It draws no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mapArea = new View(context);
        mapArea.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        addView(mapArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams(0, 0));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here; the SDK's view resumes and pauses map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
