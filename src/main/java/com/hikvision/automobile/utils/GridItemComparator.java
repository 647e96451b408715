/*
 * Orders GridItemModel items newest first by time, and breaks ties by the four characters just
 * before the last '.' in each path, in descending order. compare casts both arguments, so the list
 * must hold only GridItemModel items.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.GridItemModel;

import java.util.Comparator;

public class GridItemComparator implements Comparator {

    public int compareByTimeAndName(GridItemModel item1, GridItemModel item2) {
        int sort = 0;
        if (item1.getTime() > item2.getTime()) { // 比较文件时间大小
            sort = -1;
        } else if (item1.getTime() < item2.getTime()) {
            sort = 1;
        } else {
            // Each path needs at least four characters before its last '.'; otherwise substring
            // throws.
            String str = item1.getPath().substring(item1.getPath().lastIndexOf(".")-4, item1.getPath().lastIndexOf("."));
            String str2 = item2.getPath().substring(item2.getPath().lastIndexOf(".")-4, item2.getPath().lastIndexOf("."));
            sort = str2.compareTo(str);
        }

        return sort;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTimeAndName((GridItemModel)o1, (GridItemModel)o2);
    }
}
