// Stand-in for the Baidu map SDK's initialiser (com.baidu.mapapi.SDKInitializer). The stand-in map
// needs no set-up, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
