package com.sina.weibocamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.util.BitmapUtils;

/**
 * Sends a saved picture to a WeChat chat through the app's WeChat share manager, with a small
 * thumbnail of it.
 */
public class WeChatShare {

    public void share(Context context, String text, String filename) {
        Bitmap thumb = WeChatShareManager.compressThumb(BitmapFactory.decodeFile(filename));
        WeChatShareManager.getInstance().shareImageToFriend(filename,
                thumb == null ? null : BitmapUtils.toPngBytes(thumb, true));
    }
}
