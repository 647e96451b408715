/*
 * Caches child views found by id in a SparseArray kept as the parent view's tag, so repeated
 * lookups on a recycled row skip findViewById.
 */
package com.hikvision.automobile.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 获取View中的组件时利用SparseArray进行实例缓存
 */
public final class ViewHolderUtils {
    /**
     * ViewHolderPattern中使用的方法,用于返回convertView中的指定id的子View实例
     * @param view 作为缓存的容器实例
     * @param id 缓存对应的View的id
     * @param <T> 返回的实例类型
     * @return 查找到的View
     */
    public static <T extends View> T findViewCached(View view, int id) {
        /* 获取convertView中的SparseArray实例,如果不存在则创建 */
        SparseArray<View> views = (SparseArray<View>)view.getTag();
        // The view's tag is reserved for this cache; any other object stored there makes the cast
        // above fail.
        if (views == null) {
            views = new SparseArray<>();
            view.setTag(views);
        }

        View childView = views.get(id);
        /* 缓存中不存在目标View就遍历获取并放入 */
        if (childView == null) {
            childView = view.findViewById(id);
            views.put(id, childView);
        }

        return (T)childView;
    }
}
