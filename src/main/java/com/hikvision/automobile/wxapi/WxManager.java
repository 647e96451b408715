/*
 * Singleton wrapper around the WeChat SDK's IWXAPI, created eagerly with the application context
 * and a configured app id. It exchanges a login code for an access token through RequestManager,
 * passes incoming intents to the SDK, and builds share requests for either an image file or a
 * webpage. A share goes either to a chat session or to Moments, and each request gets a
 * transaction string made of a kind prefix plus the current time in milliseconds.
 */
package com.hikvision.automobile.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.http.request.WxAccessTokenQuery;
import com.hikvision.automobile.http.callback.WxTokenCallback;
import com.hikvision.automobile.http.RequestManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WxManager {

    private static WxManager instance = new WxManager();

    /**
     * Built during class initialization, so MyApplication.getInstance() must already return the
     * application when WxManager is first used.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WX_APP_ID");

    public static WxManager getInstance() {
        return instance;
    }

    private String withTimestamp(String prefix) {
        // For example, prefix "img" at time 123 gives "img123"; a null prefix gives the digits
        // alone.
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix.concat(String.valueOf(System.currentTimeMillis()));
    }

    public void requestAccessToken(String code, WxTokenCallback callback) {
        // The callback is handed to the query object that receives the GET response, which is how
        // the result reaches the caller.
        WxAccessTokenQuery query = new WxAccessTokenQuery(callback);
        StringBuilder getTokenUrl = new StringBuilder();
        getTokenUrl.append("https://api.weixin.qq.com/sns/oauth2/access_token?")
                .append("appid=")
                .append("YOUR_WX_APP_ID")
                .append("&secret=")
                .append("YOUR_WX_APP_SECRET")
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");
        RequestManager.getInstance().get(getTokenUrl.toString(), query);
    }


    public boolean handleIntent(Intent intent, IWXAPIEventHandler handleCallback){
        // Returns false when there is no SDK instance; otherwise it returns the SDK's own result
        // for the intent.
        return wxApi == null ? false : wxApi.handleIntent(intent, handleCallback);
    }


    public boolean shareImage(boolean isMoments, String imagePath, String transaction) {
        // A null path or a missing file returns false before any decoding or sending takes place.
        if (wxApi == null || imagePath == null || !new File(imagePath).exists()){
            return false;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;

        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        // The 150x150 thumbnail is scaled from the full image, and the full image is then
        // recycled; toJpegBytes recycles the thumbnail after encoding it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        mediaMessage.thumbData = BitmapUtils.toJpegBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = withTimestamp("img");
        req.message = mediaMessage;
        // When isMoments is true the share goes to the timeline; when false it goes into a chat
        // session.
        req.scene = isMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        return wxApi.sendReq(req);
    }

    public boolean shareWebpage(boolean isMoments, String url, String thumbImgPath, String title, String description){
        if (wxApi == null)
            return false;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null or empty thumbnail path sends the page without thumbnail data.
        if (TextUtils.isEmpty(thumbImgPath)){
            msg.thumbData = null;
        } else {
            // The decoded bitmap is encoded at full size rather than scaled, and toJpegBytes
            // recycles it.
            Bitmap thumbBmp = BitmapFactory.decodeFile(thumbImgPath);
            msg.thumbData = BitmapUtils.toJpegBytes(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = withTimestamp("webpage");
        req.message = msg;
        req.scene = isMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }

}
