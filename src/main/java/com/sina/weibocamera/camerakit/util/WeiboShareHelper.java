/*
 * Builds deep links that hand an image to the Weibo client, and shares images to WeChat and QQ.
 * openPicFilter and sendWeibo each assemble a query string and pick a filter id and a sticker id
 * from several optional inputs by fixed priority, adding a wbc_ prefix. They then escape '#' and
 * start a VIEW intent only when the installed client's version code is high enough, showing a
 * toast otherwise. getShareItems lists the channels whose apps are installed, and shareTo sends a
 * chosen channel to WeChat or QQ, where a lifecycle listener passes the activity result back to
 * the QQ SDK.
 */
package com.sina.weibocamera.camerakit.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.base.ActivityCallback;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.QqShareManager;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareHelper {

    /**
     * 获取微博版本号。
     *
     * @return 微博版本号，-1表示没装微博或微博版本号获取失败
     */
    private static int getWeiboVersionCode() {
        // Returns the installed client's versionCode, 0 if getPackageInfo gives null, and -1 when
        // the lookup throws, which includes the package not being installed.
        int versionCode = 0;
        PackageManager pm = BaseApplication.instance.getPackageManager();
        try {
            PackageInfo pack = pm.getPackageInfo("com.sina.weibo", PackageManager.GET_CONFIGURATIONS);
            if (pack != null) {
                versionCode = pack.versionCode;
            }
        } catch (Exception e) {
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * 调起微博Filter页面
     */
    public static void openPicFilter(Context context, Uri imagePath, String extraFallbackFid, String apiFid, String extraSid, String apiSid, String extraFallbackSid2, String extraFallbackSid, String tags, String topic, String from, String urlIndex) {

        // Tags and topic are percent-encoded; the other values are appended raw, and only '#' is
        // escaped in them below.
        // Because the query starts with "?&", the first parameter has an empty one before it.
        StringBuilder shareUrl = new StringBuilder();
        shareUrl.append("sinaweibo://picfilter?");
        shareUrl.append("&pic=").append(imagePath);

        //优先级：fid > extra_fallback_fid > Android默认
        String fid = "";
        // Only the first comma item of apiFid is used, so '12,34' gives 'wbc_12', and an apiFid of
        // only commas splits to nothing and leaves fid empty. fid is still empty at this point, so
        // the fallback branch runs whenever apiFid is empty.
        if (!TextUtils.isEmpty(apiFid)) {
            String[] splits = apiFid.split(",");
            if (splits.length > 0) {
                fid = "wbc_" + splits[0];
            }
        } else if (TextUtils.isEmpty(fid)) {
            if (!TextUtils.isEmpty(extraFallbackFid)) {
                String[] splits = extraFallbackFid.split(",");
                if (splits.length > 0) {
                    String fallbackFid = splits[0];
                    if (!TextUtils.isEmpty(fallbackFid)) {
                        fid = "wbc_" + fallbackFid;
                    }
                }
            }
        }
        shareUrl.append("&filter_id=").append(fid);

        //优先级：_sid > sid > extra_fallback_sid > extra_fallback_sid2 > Android默认
        String sid = "";
        // apiSid is used whole, without splitting on commas, unlike every other id input.
        if (!TextUtils.isEmpty(apiSid)) {
            sid = "wbc_" + apiSid;
        } else if (!TextUtils.isEmpty(extraSid)) {

            String[] splits = extraSid.split(",");
            if (splits.length > 0) {
                String firstSid = splits[0];
                if (!TextUtils.isEmpty(firstSid)) {
                    // A 'weibo_' item keeps only the text between its first and second
                    // underscores: 'weibo_88' gives 'wbc_88', 'weibo_8_9' gives 'wbc_8', and a
                    // bare 'weibo_' splits to one part and leaves sid empty.
                    if (firstSid.startsWith("weibo_")) {
                        String[] sidParts = firstSid.split("_");
                        sid = sidParts.length > 1 ? "wbc_" + sidParts[1] : "";
                    } else {
                        sid = "wbc_" + firstSid;
                    }
                }
            }
        } else if (TextUtils.isEmpty(sid)) {

            // A non-empty extraFallbackSid decides the result by itself: if its first item is
            // empty, as in ',5', sid stays empty and extraFallbackSid2 is not consulted.
            if (!TextUtils.isEmpty(extraFallbackSid)) {
                String[] splits = extraFallbackSid.split(",");
                if (splits.length > 0) {
                    String fallbackSid = splits[0];
                    if (!TextUtils.isEmpty(fallbackSid)) {
                        sid = "wbc_" + fallbackSid;
                    }
                }
            } else if (TextUtils.isEmpty(sid)) {

                if (!TextUtils.isEmpty(extraFallbackSid2)) {
                    String[] splits = extraFallbackSid2.split(",");
                    if (splits.length > 0) {
                        sid = "wbc_" + splits[0];
                    }
                }

            }
        }
        shareUrl.append("&sticker_id=").append(sid);
        shareUrl.append("&tags=").append(Uri.encode(tags));
        shareUrl.append("&sticker_topic=").append(Uri.encode(topic));
        shareUrl.append("&from=").append(from);
        shareUrl.append("&urlindex=").append(urlIndex);

        /*
         * Uri中的特殊字符需要替换为encode后的字符，要不然导致拼成的uri url不完整
		 */
        String uriStr = shareUrl.toString();
        // Only '#' is replaced; '&', '=' and other reserved characters inside the raw values pass
        // through unchanged.
        uriStr = uriStr.replaceAll("#", "%23");

        int wbVersion = getWeiboVersionCode();

        // Version codes above 3364 receive the intent. An installed client at or below it,
        // including a code of 0, gets the not-supported toast, and -1 gets the not-found toast.
        if (wbVersion > 3364) {
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            context.startActivity(intent);
        } else if (wbVersion >= 0) {
            ToastUtils.showToast(R.string.weibo_client_not_support);
        } else if (wbVersion < 0) {
            ToastUtils.showToast(R.string.weibo_client_not_found);
        }
    }

    public static boolean hasShareChannel() {
        // Only WeChat and QQ count here; the Weibo entry that getShareItems may add is not
        // considered.
        return WeChatShareManager.getInstance().isWeChatInstalled() || QqShareManager.isQqInstalled();
    }

    public static List<ShareItem> getShareItems(Context context) {
        // Items come out in a fixed order: Weibo, WeChat friend, Moments, QQ, then QQ Zone. WeChat
        // and QQ each add both of their entries when installed.
        List<ShareItem> shareItems = new ArrayList<>();
        if (ListUtils.canShareToWeibo(context)) {
            shareItems.add(new ShareItem(R.drawable.share_weibo_selector, context.getResources().getString(R.string.share_weibo), ShareItem.TYPE_WEIBO));
        }
        if (WeChatShareManager.getInstance().isWeChatInstalled()) {
            shareItems.add(new ShareItem(R.drawable.share_weixin_selector, context.getResources().getString(R.string.share_weixin), ShareItem.TYPE_WECHAT));
            shareItems.add(new ShareItem(R.drawable.share_pyq_selector, context.getResources().getString(R.string.share_pyq), ShareItem.TYPE_PYQ));
        }
        if (QqShareManager.isQqInstalled()) {
            shareItems.add(new ShareItem(R.drawable.share_qq_selector, context.getResources().getString(R.string.share_qq), ShareItem.TYPE_QQ));
            shareItems.add(new ShareItem(R.drawable.share_qqkj_selector, context.getResources().getString(R.string.share_qq_zone), ShareItem.TYPE_QZONE));
        }
        return shareItems;
    }

    public static void shareTo(BaseActivity activity, String imagePath, int channel) {
        // A missing file ends the share silently, and channel values not listed in the switch,
        // such as TYPE_WEIBO, also do nothing.
        if (!FileUtils.isFileExist(imagePath)) {
            return;
        }
        // 2：微信好友，3：朋友圈，4：QQ，5：QQ空间
        switch (channel) {
            case ShareItem.TYPE_WECHAT:
                WeChatShareManager.getInstance().shareImageToFriend(imagePath, null);
                break;
            case ShareItem.TYPE_PYQ:
                WeChatShareManager.getInstance().shareImageToMoments(imagePath, null);
                break;
            case ShareItem.TYPE_QQ:
                shareToQq(activity, imagePath);
                break;
            case ShareItem.TYPE_QZONE:
                shareToQqZone(activity, imagePath);
                break;
        }
    }

    private static void shareToQq(BaseActivity activity, String imagePath) {
        final IUiListener listener = new QqShareManager.ShareListener();
        // The listener is registered before the share starts because the SDK's result comes back
        // through the activity's onActivityResult. It is removed after the first matching result
        // or when release is called, so each share registers its own.
        activity.addLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // QQ分享的请求码
                if (requestCode == 10103) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    activity.removeLifecycleListener(this);
                }
            }

            @Override
            public void release() {
                activity.removeLifecycleListener(this);
            }
        });
        QqShareManager.getInstance().shareImageToQq(activity, imagePath, listener);
    }

    private static void shareToQqZone(BaseActivity activity, String imagePath) {
        final IUiListener listener = new QqShareManager.ShareListener();
        // Same relay as shareToQq, matched on the QQ Zone request code, with an empty string as
        // the second argument to publishImageToQzone.
        activity.addLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // QQ空间分享的请求码
                if (requestCode == 10104) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    activity.removeLifecycleListener(this);
                }
            }

            @Override
            public void release() {
                activity.removeLifecycleListener(this);
            }
        });
        QqShareManager.getInstance().publishImageToQzone(activity, "", imagePath, listener);
    }

    /**
     * Builds a sendweibo deep link whose pics parameter is a JSON object naming imagePath as both
     * thumbnail and original, plus filter_id, sticker_id and, when parseable, tags. Filter and
     * sticker priorities follow openPicFilter, except that an empty first extraSid item here
     * yields 'wbc_'. The JSON text is appended without encoding, and only '#' is escaped before
     * the same version check.
     */
    @Deprecated
    public static void sendWeibo(Context context, String imagePath, String extraFallbackFid, String apiFid, String extraSid, String apiSid, String extraFallbackSid2, String extraFallbackSid, String tags, String content, boolean isStayWeibo) {
        StringBuilder shareUrl = new StringBuilder();
        shareUrl.append("sinaweibo://sendweibo?");
        // Only content is percent-encoded; content_type and from_camera are fixed, and stay_weibo
        // is 1 or 0.
        shareUrl.append("&content=").append(Uri.encode(content));
        shareUrl.append("&content_type=10");
        shareUrl.append("&from_camera=1");
        shareUrl.append("&stay_weibo=").append(isStayWeibo ? 1 : 0);
        JSONObject json = new JSONObject();
        try {
            json.put("thumbnail", imagePath);
            json.put("original", imagePath);
            //filter_id
            //优先级：api_fid > extra_fallback_fid > Android默认
            String filterId = "";
            if (!TextUtils.isEmpty(apiFid)) {
                String[] splits = apiFid.split(",");
                if (splits.length > 0) {
                    filterId = "wbc_" + splits[0];
                }
            } else if (TextUtils.isEmpty(filterId)) {
                if (!TextUtils.isEmpty(extraFallbackFid)) {
                    String[] splits = extraFallbackFid.split(",");
                    if (splits.length > 0) {
                        String fallbackFilterId = splits[0];
                        if (!TextUtils.isEmpty(fallbackFilterId)) {
                            filterId = "wbc_" + fallbackFilterId;
                        }
                    }
                }
            }
            json.put("filter_id", filterId);

            //sticker_id
            //优先级：_sid > extra_sid > extra_fallback_sid > extra_fallback_sid2 > Android默认
            String stickerId = "";
            if (!TextUtils.isEmpty(apiSid)) {
                stickerId = "wbc_" + apiSid;
            } else if (!TextUtils.isEmpty(extraSid)) {

                String[] splits = extraSid.split(",");
                if (splits.length > 0) {
                    String extraSid0 = splits[0];
                    if (extraSid0.startsWith("weibo_")) {
                        String[] splits2 = extraSid0.split("_");
                        stickerId = splits2.length > 1 ? "wbc_" + splits2[1] : "";
                    } else {
                        stickerId = "wbc_" + extraSid0;
                    }
                }
            } else if (TextUtils.isEmpty(stickerId)) {

                if (!TextUtils.isEmpty(extraFallbackSid)) {
                    String[] splits = extraFallbackSid.split(",");
                    if (splits.length > 0) {
                        String fallbackStickerId = splits[0];
                        if (!TextUtils.isEmpty(fallbackStickerId)) {
                            stickerId = "wbc_" + fallbackStickerId;
                        }
                    }
                } else if (TextUtils.isEmpty(stickerId)) {

                    if (!TextUtils.isEmpty(extraFallbackSid2)) {
                        String[] splits = extraFallbackSid2.split(",");
                        if (splits.length > 0) {
                            stickerId = "wbc_" + splits[0];
                        }
                    }
                }
            }
            json.put("sticker_id", stickerId);

            try {
                // A failure here drops only the tags key; the ids put above stay in the JSON.
                json.put("tags", parseJsonArray(tags));
            } catch (Exception e) {
                // tags不是合法的JSON数组时忽略
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareUrl.append("&pics=").append(json.toString());

        /*
         * Uri中的特殊字符需要替换为encode后的字符，要不然导致拼成的uri url不完整
		 */
        String uriStr = shareUrl.toString();
        uriStr = uriStr.replaceAll("#", "%23");

        int wbVersion = getWeiboVersionCode();

        if (wbVersion > 3364) {
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            context.startActivity(intent);
        } else if (wbVersion >= 0) {
            ToastUtils.showToast(R.string.weibo_client_not_support);
        } else if (wbVersion < 0) {
            ToastUtils.showToast(R.string.weibo_client_not_found);
        }
    }

    /**
     * Parses JSON array text, so ["a","b"] gives a two-element array; text that is not an array
     * throws JSONException.
     */
    private static JSONArray parseJsonArray(String str) throws Exception {
        return new JSONArray(str);
    }
}
