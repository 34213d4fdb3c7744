/*
 * Sends link and image shares to WeChat chats or to Moments through the WeChat open SDK. A lazily
 * created, synchronized singleton builds one IWXAPI with the application context and registers the
 * app id once. Each share method fills a WXMediaMessage, wraps it in a SendMessageToWX.Req with a
 * fresh transaction id and the target scene, and sends it. handleIntent and getApi expose the same
 * api object, so callback handling uses the registered instance. compressThumb is a standalone
 * helper that shrinks a thumbnail under the size it checks.
 */
package com.sina.weibocamera.common.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareManager {
    private static WeChatShareManager instance;

    private IWXAPI api;

    private WeChatShareManager() {
        api = WXAPIFactory.createWXAPI(BaseApplication.instance, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public synchronized static WeChatShareManager getInstance() {
        if (instance == null) {
            instance = new WeChatShareManager();
        }
        return instance;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api.handleIntent(intent, handler);
    }

    public IWXAPI getApi() {
        return api;
    }

    public void shareLinkToFriend(String title, String summary, String linkAddress, Bitmap thumb) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = linkAddress;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = summary;
        msg.mediaObject = webpageObject;
        if (thumb != null) {
            // The Bitmap is encoded to PNG bytes here, while the image methods below take bytes
            // the caller has already encoded.
            msg.thumbData = BitmapUtils.toPngBytes(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_friend");
        req.message = msg;
        // WXSceneSession sends to a chat. The Moments methods use WXSceneTimeline instead, with a
        // matching transaction prefix.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareImageToFriend(String url, byte[] thumb) {
        WXImageObject imageObject = new WXImageObject();
        // The image is referenced by path rather than embedded as bytes; only the thumbnail
        // travels as data.
        imageObject.setImagePath(url);

        WXMediaMessage message = new WXMediaMessage();
        if (thumb != null) {
            message.thumbData = thumb;
        }
        message.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_friend");
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareLinkToMoments(String title, String summary, String linkAddress, Bitmap thumb) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = linkAddress;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = summary;
        msg.mediaObject = webpageObject;
        if (thumb != null) {
            msg.thumbData = BitmapUtils.toPngBytes(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_pyq");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public void shareImageToMoments(String url, byte[] thumb) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(url);

        WXMediaMessage message = new WXMediaMessage();
        if (thumb != null) {
            message.thumbData = thumb;
        }
        message.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_pyq");
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // Produces ids made of the type followed by the current milliseconds, so "type_pyq" at
        // 12345 ms gives "type_pyq12345"; an empty type gives just the number.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * 缩小图片，直到不超过32k
     */
    public static Bitmap compressThumb(Bitmap bitmap) {
        Bitmap result = bitmap;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // Height-to-width ratio, kept so the thumbnail is not distorted; for example, 500x1000
            // gives 2.0.
            float rate = bitmap.getHeight() * 1.0f / width;
            byte[] bytes = BitmapUtils.toPngBytes(bitmap, false);
            // Each pass shrinks the width by 10 and rescales from the original bitmap, not the
            // last result. So 500x1000 becomes 490x980, then 480x960, until the PNG is at most
            // 32768 bytes. A bitmap already small enough is returned unchanged, and null returns
            // null.
            while(bytes.length > 32768) {
                width -= 10;
                result = BitmapUtils.scaleToSize(bitmap, width, (int)(width * rate));
                bytes = BitmapUtils.toPngBytes(result, false);
            }
        }
        return result;
    }
}
