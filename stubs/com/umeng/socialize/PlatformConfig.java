// Stand-in for the Umeng share SDK's platform settings (com.umeng.socialize.PlatformConfig):
// getPlatform names the platform a share handler is set up for.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    public static class Platform {
        public final SHARE_MEDIA media;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform(media);
    }
}
