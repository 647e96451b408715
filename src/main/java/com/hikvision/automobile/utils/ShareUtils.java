package com.hikvision.automobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.b_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.c_2;
import com.umeng.socialize.f_2;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtils {
    /**
     * Timestamp with optional prefix, e.g. "img1500000000000"; two calls in the same millisecond
     * get the same id.
     */
    private static String generateTransactionId(String type) {
        return null == type ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }
  

    public static void shareImageToWechatTimeline(Context context, String imgPath,
                                                  f_2 listener) {
        if (FileUtils.fileExists(imgPath)) {
            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(imgPath);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;

            // decodeFile returns null for an unreadable image, and createScaledBitmap then throws.
            Bitmap originBitmap = BitmapFactory.decodeFile(imgPath);
            //smallImage
            Bitmap miniThumb = Bitmap.createScaledBitmap(originBitmap, 150, 90, true);
            // The original is recycled right after scaling; only miniThumb is used from here on.
            originBitmap.recycle();
            wxMediaMessage.thumbData = bitmapToBytes(miniThumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransactionId("img");
            req.message = wxMediaMessage;
            // WXSceneTimeline 朋友圈
            // WXSceneSession 会话
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            com.umeng.socialize.c.h handler = new com.umeng.socialize.c.h();
            handler.a(context, b_2.a(SHARE_MEDIA.WEIXIN));
            handler.d().sendReq(req);

        }
    }

    private static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps the thumbnail at full JPEG quality; the output size grows with it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycles the input when asked, so callers must not use the bitmap after passing true.
        if (needRecycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the timeline share, but it sends to a chat session instead of the timeline.
     */
    public static void shareImageToWechatSession(Context context, String imgPath,
                                                 f_2 listener) {
        if (FileUtils.fileExists(imgPath)) {
            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(imgPath);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;

            Bitmap originBitmap = BitmapFactory.decodeFile(imgPath);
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

            com.umeng.socialize.c.h handler = new com.umeng.socialize.c.h();
            handler.a(context, b_2.a(SHARE_MEDIA.WEIXIN));
            handler.d().sendReq(req);

        }
    }

    /**
     * The listener gets the share result only on the Qzone, QQ and Sina paths; the WeChat paths
     * ignore it.
     */
    public static void shareImageToQzone(Context context, String imgPath, f_2 listener) {
        if (FileUtils.fileExists(imgPath)) {
            c_2 v5ShareContent = new c_2();
            v5ShareContent.d = new com.umeng.socialize.media.f(context, new File(imgPath));

            com.umeng.socialize.c.b qZoneHandler = new com.umeng.socialize.c.b();
            qZoneHandler.a(context, b_2.a(SHARE_MEDIA.QZONE));

            qZoneHandler.a(v5ShareContent, listener);
        }

    }

    public static void shareImageToQq(Context context, String imgPath, f_2 shareListener) {
        if (FileUtils.fileExists(imgPath)) {
            c_2 v5ShareContent = new c_2();
            v5ShareContent.d = new com.umeng.socialize.media.f(context, new File(imgPath));

            com.umeng.socialize.c.e qqHandler = new com.umeng.socialize.c.e();
            qqHandler.a(context, b_2.a(SHARE_MEDIA.QQ));
            qqHandler.a(v5ShareContent, shareListener);

        }
    }

    public static void shareImageToSina(Context context, String imgPath, f_2 listener) {
        if (FileUtils.fileExists(imgPath)) {
            c_2 v5ShareContent = new c_2();
            v5ShareContent.d = new com.umeng.socialize.media.f(context, new File(imgPath));

            com.umeng.socialize.c.i sinaHandler = new com.umeng.socialize.c.i();
            sinaHandler.a(context, b_2.a(SHARE_MEDIA.SINA));
            sinaHandler.a(v5ShareContent, listener);
        }
    }
}
