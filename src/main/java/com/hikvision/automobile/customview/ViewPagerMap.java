/*
 * Lets drags inside an embedded Baidu map move the map instead of paging, by reporting those views
 * as scrollable.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 解决ViewPager中嵌套地图无法滑动的问题
 */
public class ViewPagerMap extends ViewPager {
  public ViewPagerMap(Context context) {
    super(context);
  }

  public ViewPagerMap(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
    // Matches the exact runtime class name, so subclasses of either map class use the default
    // check.
    if (view.getClass().getName().equals("com.baidu.mapapi.map.MapView") ||
        view.getClass().getName().equals("com.baidu.mapapi.map.TextureMapView")) {
      return true;
    }
    return super.canScroll(view, checkV, dx, x, y);
  }
}
