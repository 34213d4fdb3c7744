/*
 * Wraps one shared IWXAPI from the WeChat open SDK for sharing web pages, app-extension messages
 * and image files to a WeChat chat or to Moments. getInstance lazily builds the singleton, whose
 * constructor creates the API from BaseApplication.gContext and registers the app, so that context
 * must be set before the first call. Every send method fills an SDK media object, wraps it in a
 * WXMediaMessage, labels the request with buildTransaction and a scene, then hands it to sendReq.
 * Replies come back through handleResponse.
 */
package com.sina.weibocamera.common.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {

  /**
   * Within this class these serve as transaction prefixes in buildTransaction, marking which scene
   * a request was sent to.
   */
  public static final String TYPE_FRIEND = "type_friend";
  public static final String TYPE_TIMELINE = "type_pyq";
  /**
   * Threshold for getWXAppSupportAPI in isSupportedTimeline; an installed app reporting a lower
   * value makes that check return false.
   */
  private static final int MIN_SUPPORTED_VERSION = 0x21020001;
  private static WechatManager sInstance;
  private IWXAPI mApi;

  private WechatManager() {
    mApi = WXAPIFactory.createWXAPI(BaseApplication.gContext, "WECHAT_APP_ID_PLACEHOLDER");
    mApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
  }

  /**
   * Synchronized so that two threads calling it for the first time at once cannot each build and
   * register a separate API instance.
   */
  public static synchronized WechatManager getInstance() {
    if (sInstance == null) {
      sInstance = new WechatManager();
    }
    return sInstance;
  }

  public IWXAPI getWechatApi() {
    return mApi;
  }

  /**
   * Hands the callback Intent to the SDK, which parses it and calls the handler, using the same
   * registered mApi that sent the requests.
   */
  public void handleResponse(Intent intent, IWXAPIEventHandler handler) {
    mApi.handleIntent(intent, handler);
  }

  public boolean isInstalled() {
    return mApi.isWXAppInstalled();
  }

  public boolean isSupportedTimeline() {
    return mApi.getWXAppSupportAPI() >= MIN_SUPPORTED_VERSION;
  }

  /**
   * 分享给微信朋友
   *
   * @param title
   * @param description
   * @param url
   * @param image
   */
  public void sendFriend(String title, String description, String url, Bitmap image) {
    /* 初始化一个WXWebpageObject，填写url*/
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;

    /* 用WXWebpageObject对象一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    // A null Bitmap leaves thumbData unset, so the message goes out without a thumbnail; otherwise
    // the bitmap is encoded to PNG bytes here.
    if (image != null) {
      msg.thumbData = BitmapUtils.toPngBytes(image, true);
    }

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_FRIEND);
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  /**
   * 以应用扩展消息分享给微信朋友
   *
   * @param title
   * @param description
   * @param extInfo
   * @param thumbData
   */
  public void sendFriend(String title, String description, String extInfo, byte[] thumbData) {
    // 初始化一个WXAppExtendObject对象
    WXAppExtendObject appData = new WXAppExtendObject();
    appData.extInfo = extInfo;

    /* 用WXAppExtendObject对象构造一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage(appData);
    msg.title = title;
    msg.description = description;
    // Thumbnail bytes are passed through unchanged; unlike the Bitmap overload, no encoding
    // happens here.
    if (thumbData != null) {
      msg.thumbData = thumbData;
    }

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_FRIEND);
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  /**
   * 发送图片给微信朋友
   *
   * @param imagePath
   * @param thumbData
   */
  public void sendFriend(String imagePath, byte[] thumbData) {
    // 初始化一个WXImageObject对象
    WXImageObject imageData = new WXImageObject();
    // 设置文件路径
    imageData.setImagePath(imagePath);

    /* 构造一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage();
    // The message is built with the no-arg constructor and gets no title or description. The image
    // travels by file path, so the file at imagePath is what gets shared.
    if (thumbData != null) {
      msg.thumbData = thumbData;
    }
    msg.mediaObject = imageData;

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_FRIEND);
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  /**
   * 分享至朋友圈
   *
   * @param title
   * @param description
   * @param url
   * @param image
   */
  public void sendTimeline(String title, String description, String url, Bitmap image) {
    /* 初始化一个WXWebpageObject，填写url*/
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;

    /* 用WXWebpageObject对象一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    if (image != null) {
      msg.thumbData = BitmapUtils.toPngBytes(image, true);
    }

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_TIMELINE);
    req.message = msg;
    // WXSceneTimeline targets Moments, whereas the sendFriend methods use WXSceneSession for a
    // chat.
    req.scene = SendMessageToWX.Req.WXSceneTimeline;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  /**
   * 分享至朋友圈
   *
   * @param title
   * @param description
   * @param url
   * @param thumbData
   */
  public void sendTimeline(String title, String description, String url, byte[] thumbData) {
    /* 初始化一个WXWebpageObject，填写url*/
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;

    /* 用WXWebpageObject对象一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    if (thumbData != null) {
      msg.thumbData = thumbData;
    }

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_TIMELINE);
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneTimeline;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  /**
   * 发送图片到朋友圈
   *
   * @param imagePath
   * @param thumbData
   */
  public void sendTimeline(String imagePath, byte[] thumbData) {
    // 初始化一个WXImageObject对象
    WXImageObject imageData = new WXImageObject();
    // 设置文件路径
    imageData.setImagePath(imagePath);

    /* 构造一个WXMediaMessage对象*/
    WXMediaMessage msg = new WXMediaMessage();
    if (thumbData != null) {
      msg.thumbData = thumbData;
    }
    msg.mediaObject = imageData;

    /* 构造一个Req*/
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(TYPE_TIMELINE);
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneTimeline;

    /* 调用api接口发送数据*/
    mApi.sendReq(req);
  }

  private String buildTransaction(final String type) {
    // Appends the current milliseconds to the type. For example, TYPE_FRIEND at 12345 ms gives
    // "type_friend12345", and a null or empty type yields just "12345". Two requests of the same
    // type in the same millisecond get equal strings.
    return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
}
