// Stand-in for the old WeChat SDK's image content (com.tencent.mm.sdk.modelmsg.WXImageObject).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
