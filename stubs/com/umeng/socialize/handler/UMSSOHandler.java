// Stand-in for the Umeng share SDK's platform handler base (com.umeng.socialize.handler
// .UMSSOHandler). It sends nothing out: share keeps the platform and content it was asked to send
// (lastPlatform, lastContent, for tests) and answers the listener with success on the main thread.
package com.umeng.socialize.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSSOHandler {

    public static volatile SHARE_MEDIA lastPlatform;
    public static volatile ShareContent lastContent;

    protected Context context;
    protected PlatformConfig.Platform platform;

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        this.context = context;
        this.platform = platform;
    }

    public boolean share(ShareContent content, final UMShareListener listener) {
        final SHARE_MEDIA media = platform == null ? null : platform.media;
        lastPlatform = media;
        lastContent = content;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only success here; the real SDK also reports failure and cancel.
                    listener.onResult(media);
                }
            });
        }
        return true;
    }
}
