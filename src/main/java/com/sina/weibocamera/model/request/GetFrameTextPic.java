/*
 * Builds a GET URL for a text frame image from a sticker's frame edit info plus the current
 * session, with every value in the query string. The constructor only stores the sticker and puts
 * no request parameters. A null sticker yields an empty string.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.utils.ApiConfig;

import android.net.Uri;

/**
 * 生成带字相框
 */
public class GetFrameTextPic extends RequestParams {
    private JsonSticker mSticker;

    public GetFrameTextPic(JsonSticker jsonSticker){
        mSticker = jsonSticker;
    }

    public static String buildFrameTextPicUrl(JsonSticker jsonSticker) {
        // An empty string rather than null is returned for a null sticker, so callers can test
        // with isEmpty.
        String result = "";
        if(jsonSticker == null) {
            return result;
        }
        // fe and fe.getEditRect() must be non-null, or building the URL throws
        // NullPointerException.
        JsonSticker.FrameEditInfo fe = jsonSticker.getFrameEditInfo();
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        url.append("/stickers/gettextpic");
        // Keys follow a fixed order, e.g.
        // BASE_URL/stickers/gettextpic?text_content=...&text_size=...&...&cuid=... Each value is
        // appended as its string form; text and account values are URL-encoded. Account values
        // are read from the session at build time.
        url.append("?").
                append("text_content=").
                append(enc(fe.getTextDefault())).append("&").
                append("text_size=").
                append(fe.getTextSize()).append("&").
                append("text_color=").
                append(enc(fe.getTextColor())).append("&").
                append("text_maxlen=").
                append(fe.getTextMaxLen()).append("&").
                append("text_font=").
                append(enc(fe.getTextFont())).append("&").
                append("width=").
                append(fe.getEditRect().getWidth()).append("&").
                append("height=").
                append(fe.getEditRect().getHeight()).append("&").
                append("access_token=").
                append(enc(UserSession.getAccessToken())).append("&").
                append("aid=").
                append(enc(PreferenceUtil.getInstance(BaseApplication.instance).getAid())).append("&").
                append("from=").
                append("XJ34195010").append("&").
                append("cuid=").
                append(enc(UserSession.getCurrentUserId()));
        result = url.toString();
        return result;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a missing value is sent
     * as "null" rather than left empty; Uri.encode percent-encodes reserved characters, e.g. "a
     * b&c" becomes "a%20b%26c".
     */
    private static String enc(Object value) {
        return Uri.encode(String.valueOf(value));
    }
}
