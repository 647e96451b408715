// Stand-in for the Umeng share SDK's WeChat handler (com.umeng.socialize.handler.UMWXHandler):
// getWXApi gives the stand-in WeChat API, which keeps the requests sent through it.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class UMWXHandler extends UMSSOHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Context context, PlatformConfig.Platform platform) {
        super.onCreate(context, platform);
        wxApi = WXAPIFactory.createWXAPI(context, null);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
