// Stand-in for the Umeng share SDK's share content (com.umeng.socialize.ShareContent): the media
// to send.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public UMImage mMedia;
}
