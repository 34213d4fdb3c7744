/*
 * Builds the POST parameters for an image upload: the access token plus the image at fileName
 * re-encoded as PNG bytes. There are no GET parameters.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibocamera.common.util.BitmapUtils;
import com.weibo.image.core.util.BitmapUtil;

public class UploadImageToServerParam extends RequestParam {
    private String access_token;
    private String fileName;

    public UploadImageToServerParam(Context context, String access_token, String fileName) {
        super(context);
        this.access_token = access_token;
        this.fileName = fileName;
    }

    @Override
    protected Bundle createGetRequestBundle() {
        return null;
    }

    @Override
    protected Bundle createPostRequestBundle() {
        // The bitmap is loaded from fileName with the context held by the base class and is
        // encoded again on every call, so the file must still be readable when the bundle is
        // built.
        Bundle bundle = new Bundle();
        bundle.putString("access_token", access_token);
        bundle.putByteArray("pic", BitmapUtils.toPngBytes(BitmapUtil.loadBitmap(mContext, fileName), true));
        return bundle;
    }

    @Override
    protected boolean isCameraApi() {
        return true;
    }
}
