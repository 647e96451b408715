/*
 * Shares a local image file to social platforms. The two WeChat methods build a WeChat image
 * message with a small JPEG thumbnail and send it through the API of a newly created Umeng WeChat
 * handler; they differ only in the target scene. The QQ, Qzone and Sina methods wrap the file in a
 * Umeng image and pass it, with the caller's listener, to that platform's handler. Every method
 * does nothing when the file does not exist, and each creates and configures a new handler on
 * every call.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtils {
    /**
     * Builds the transaction string from a type prefix plus the current milliseconds, such as
     * "img" followed by the time. A null type gives the milliseconds alone.
     */
    private static String generateTransactionId(String type) {
        return null == type ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }
  

    public static void shareImageToWechatTimeline(Context context, String imgPath,
                                                  UMShareListener listener) {
        if (FileUtils.fileExists(imgPath)) {
            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(imgPath);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;

            // decodeFile returns null for an unreadable image, which is not shared.
            Bitmap originBitmap = BitmapFactory.decodeFile(imgPath);
            if (originBitmap == null) {
                return;
            }
            //smallImage
            Bitmap miniThumb = Bitmap.createScaledBitmap(originBitmap, 150, 90, true);
            originBitmap.recycle();
            // Passing true makes bitmapToBytes recycle the thumbnail once its bytes are encoded.
            wxMediaMessage.thumbData = bitmapToBytes(miniThumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransactionId("img");
            req.message = wxMediaMessage;
            // WXSceneTimeline 朋友圈
            // WXSceneSession 会话
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            com.umeng.socialize.handler.UMWXHandler handler = new com.umeng.socialize.handler.UMWXHandler();
            // onCreate configures the handler with the WeChat platform settings from
            // PlatformConfig before its API object sends the request.
            handler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
            handler.getWXApi().sendReq(req);

        }
    }

    /**
     * Encodes at JPEG quality 100. The bytes are copied out of the stream after compress has
     * written them, so recycling the bitmap first does not change the result.
     */
    private static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only covers the declared
            // exception.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void shareImageToWechatSession(Context context, String imgPath,
                                                 UMShareListener listener) {
        if (FileUtils.fileExists(imgPath)) {
            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(imgPath);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;

            Bitmap originBitmap = BitmapFactory.decodeFile(imgPath);
            if (originBitmap == null) {
                return;
            }
            //smallImage
            Bitmap miniThumb = Bitmap.createScaledBitmap(originBitmap, 150, 90, true);
            originBitmap.recycle();
            wxMediaMessage.thumbData = bitmapToBytes(miniThumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransactionId("img");
            req.message = wxMediaMessage;
            // WXSceneTimeline 朋友圈
            // WXSceneSession 会话
            req.scene = SendMessageToWX.Req.WXSceneSession;

            com.umeng.socialize.handler.UMWXHandler handler = new com.umeng.socialize.handler.UMWXHandler();
            handler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
            handler.getWXApi().sendReq(req);

        }
    }

    public static void shareImageToQzone(Context context, String imgPath, UMShareListener listener) {
        if (FileUtils.fileExists(imgPath)) {
            ShareContent v5ShareContent = new ShareContent();
            v5ShareContent.mMedia = new com.umeng.socialize.media.UMImage(context, new File(imgPath));

            com.umeng.socialize.handler.QZoneSsoHandler qZoneHandler = new com.umeng.socialize.handler.QZoneSsoHandler();
            // The handler is configured with the Qzone platform settings before share receives the
            // content and the caller's listener.
            qZoneHandler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.QZONE));

            qZoneHandler.share(v5ShareContent, listener);
        }

    }

    public static void shareImageToQq(Context context, String imgPath, UMShareListener shareListener) {
        if (FileUtils.fileExists(imgPath)) {
            ShareContent v5ShareContent = new ShareContent();
            v5ShareContent.mMedia = new com.umeng.socialize.media.UMImage(context, new File(imgPath));

            com.umeng.socialize.handler.UMQQSsoHandler qqHandler = new com.umeng.socialize.handler.UMQQSsoHandler();
            qqHandler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.QQ));
            // Same pattern as Qzone, using the QQ platform settings.
            qqHandler.share(v5ShareContent, shareListener);

        }
    }

    public static void shareImageToSina(Context context, String imgPath, UMShareListener listener) {
        if (FileUtils.fileExists(imgPath)) {
            ShareContent v5ShareContent = new ShareContent();
            v5ShareContent.mMedia = new com.umeng.socialize.media.UMImage(context, new File(imgPath));

            com.umeng.socialize.handler.SinaSsoHandler sinaHandler = new com.umeng.socialize.handler.SinaSsoHandler();
            sinaHandler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.SINA));
            // Same pattern again, using the Sina platform settings.
            sinaHandler.share(v5ShareContent, listener);
        }
    }
}
