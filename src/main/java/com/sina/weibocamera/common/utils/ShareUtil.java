package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.QQManager;
import com.sina.weibocamera.common.manager.WechatManager;
import com.sina.weibocamera.common.model.entity.ShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

    /**
     * The order is Weibo, WeChat, Moments, QQ, QZone, and each entry is added only when its app
     * check passes, so with nothing installed the list is empty. Id 1 has no case in
     * shareLocalPic, so that method does nothing for the Weibo entry.
     */
    public static List<ShareItem> getShareItemsWithWB(Context context) {
        List<ShareItem> data = new ArrayList<>();
        ShareItem item;
        if (Util.isWeiboClientAvailable(context)) {
            item = new ShareItem(R.drawable.share_weibo_selector, context.getResources().getString(R.string.share_weibo), 1);
            data.add(item);
        }
        if (WechatManager.getInstance().isInstalled()) {
            item = new ShareItem(R.drawable.share_weixin_selector, context.getResources().getString(R.string.share_weixin), 2);
            data.add(item);
            item = new ShareItem(R.drawable.share_pyq_selector, context.getResources().getString(R.string.share_pyq), 3);
            data.add(item);
        }
        if (QQManager.isInstalled()) {
            item = new ShareItem(R.drawable.share_qq_selector, context.getResources().getString(R.string.share_qq), 4);
            data.add(item);
            item = new ShareItem(R.drawable.share_qqkj_selector, context.getResources().getString(R.string.share_qq_zone), 5);
            data.add(item);
        }

        return data;
    }

    /**
     * Same as getShareItemsWithWB, minus the Weibo entry.
     */
    public static List<ShareItem> getShareItems(Context context) {
        List<ShareItem> data = new ArrayList<>();
        ShareItem item;
        if (WechatManager.getInstance().isInstalled()) {
            item = new ShareItem(R.drawable.share_weixin_selector, context.getResources().getString(R.string.share_weixin), 2);
            data.add(item);
            item = new ShareItem(R.drawable.share_pyq_selector, context.getResources().getString(R.string.share_pyq), 3);
            data.add(item);
        }
        if (QQManager.isInstalled()) {
            item = new ShareItem(R.drawable.share_qq_selector, context.getResources().getString(R.string.share_qq), 4);
            data.add(item);
            item = new ShareItem(R.drawable.share_qqkj_selector, context.getResources().getString(R.string.share_qq_zone), 5);
            data.add(item);
        }

        return data;
    }


    /**
     * 根据情况返回是否拥有可分享到的平台（微信，微信朋友圈，QQ）
     */
    public static boolean hasSharePlatforms(Context context) {
        // True exactly when getShareItems would return a non-empty list, since both test the same
        // two installs.
        return WechatManager.getInstance().isInstalled() || QQManager.isInstalled();
    }

    /**
     * 直接调用微博分享界面
     */
    @Deprecated
    public static void sharePicToWeiBo(Context context, Uri shareImgUri, String filterIds, String localFilterId,
                                             String stickerIds, String localStickerId, String oldSticker,String republish,String tag,String shareTitle,boolean openWio) {
        // The query gets content (the encoded title), content_type, from_camera and stay_weibo (1
        // when openWio, else 0), then pics as raw JSON text.
        StringBuilder weibo_uri_str = new StringBuilder();
        weibo_uri_str.append("sinaweibo://sendweibo?");
        // Only the title is URL-encoded; the pics JSON is appended unencoded apart from the later
        // # replacement.
        weibo_uri_str.append("&content=" + Uri.encode(shareTitle));
        weibo_uri_str.append("&content_type=10");
        weibo_uri_str.append("&from_camera=1");
        weibo_uri_str.append("&stay_weibo=");
        if(openWio){
            weibo_uri_str.append(1);
        }else {
            weibo_uri_str.append(0);
        }

        JSONObject picObj = new JSONObject();
        try {
            picObj.put("thumbnail",shareImgUri.toString());
            picObj.put("original",shareImgUri.toString());
            // The filter id is the first comma-separated entry of localFilterId when that is
            // non-empty, otherwise of filterIds, prefixed with wbc_; e.g. localFilterId "12,34"
            // gives "wbc_12", and both empty gives "".
            String filter_id = "";
            if(!TextUtils.isEmpty(localFilterId)){
                String[] array = localFilterId.split(",");
                if (array.length > 0) {
                    filter_id = "wbc_" + array[0];
                }
            } else if (TextUtils.isEmpty(filter_id)) {
                if (!TextUtils.isEmpty(filterIds)) {
                    String[] array = filterIds.split(",");
                    if (array.length > 0 && !TextUtils.isEmpty(array[0])) {
                        filter_id = "wbc_" + array[0];
                    }
                }
            }
            picObj.put("filter_id", filter_id);

            // Sticker priority is localStickerId used whole (not split), then the first entry of
            // stickerIds, then of republish, then of oldSticker.
            String sticker_id = "";
            if(!TextUtils.isEmpty(localStickerId)) {
                sticker_id = "wbc_" + localStickerId;
            } else {
                if (!TextUtils.isEmpty(stickerIds)) {
                    String[] array = stickerIds.split(",");
                    if (array.length > 0) {
                        // A weibo_ entry keeps only its second underscore-separated piece:
                        // "weibo_7,9" gives "wbc_7", while a bare "weibo_" splits into one piece
                        // and yields "".
                        if(array[0].startsWith("weibo_")) {
                            sticker_id = array[0].split("_").length > 1 ? "wbc_" + array[0].split("_")[1] : "";
                        } else {
                            sticker_id = "wbc_" + array[0];
                        }
                    }
                } else if (TextUtils.isEmpty(localStickerId) && !TextUtils.isEmpty(republish)) {
                    String[] array = republish.split(",");
                    if (array.length > 0 && !TextUtils.isEmpty(array[0])) {
                        sticker_id = "wbc_" + array[0];
                    }
                } else if (TextUtils.isEmpty(localStickerId) && !TextUtils.isEmpty(oldSticker)) {
                    String[] array = oldSticker.split(",");
                    if (array.length > 0) {
                        sticker_id = "wbc_" + array[0];
                    }
                }
            }
            picObj.put("sticker_id", sticker_id);
            // tag must be JSON array text; if parsing fails for any reason, tags is simply left
            // out of picObj.
            try {
                JSONArray tagsArray = getTag(tag);
                picObj.put("tags",tagsArray);
            } catch (Exception e){
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        weibo_uri_str.append("&pics=");
        weibo_uri_str.append(picObj.toString());

        // Escaping # keeps Uri.parse from treating the rest of the query as a fragment, e.g. a #
        // inside the raw pics JSON.
        String weiboUri = weibo_uri_str.toString().replaceAll("#","%23");
        int weiboVersion = getWBVersionCode();
        // A negative value means the package lookup failed; 0 to 3364 means Weibo is installed but
        // below the required version code.
        if (weiboVersion > 3364) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weiboUri));
            context.startActivity(intent);
        } else if(weiboVersion >= 0){
            ToastUtils.showToast(R.string.weibo_client_not_support);
        } else if(weiboVersion < 0){
            ToastUtils.showToast(R.string.weibo_client_not_found);
        }
    }

    /**
     * Reads the Weibo package's versionCode from the application context: -1 when getPackageInfo
     * throws, as it does when the package is not installed, and 0 if it returns null.
     */
    public static int getWBVersionCode(){
        Context context = BaseApplication.gContext;
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.sina.weibo", PackageManager.GET_CONFIGURATIONS);
            versionCode = (pi != null) ? pi.versionCode : 0;
        } catch (Exception e) {
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Parses JSON array text such as ["a","b"]; a malformed or non-array string throws to the
     * caller.
     */
    private static JSONArray getTag(String tags) throws Exception {
        JSONArray jsonArray1 = new JSONArray(tags);
        return jsonArray1;
    }

    /**
     * 调用微博进入编辑页面
     */
    public static void jumpToWeiBoEdit(Context context,Uri shareImgUri, String filterIds, String localFilterId,
                                             String stickerIds, String localStickerIds, String stickerId,String republish,
                                             String tag,String shareTitle, String from,String url) {
        StringBuilder weibo_uri_str = new StringBuilder();
        // Unlike sharePicToWeiBo, the values go into separate plain query parameters, and pic is
        // the Uri's text as is.
        weibo_uri_str.append("sinaweibo://picfilter?");
        weibo_uri_str.append("&pic=").append(shareImgUri);
        String filter_id = "";
        if (!TextUtils.isEmpty(localFilterId)) {
            String[] array = localFilterId.split(",");
            if (array.length > 0) {
                filter_id = "wbc_" + array[0];
            }
        }else if (TextUtils.isEmpty(filter_id)) {
            if (!TextUtils.isEmpty(filterIds)) {
                String[] array = filterIds.split(",");
                if (array.length > 0 && !TextUtils.isEmpty(array[0])) {
                    filter_id = "wbc_" + array[0];
                }
            }
        }
        weibo_uri_str.append("&filter_id=").append(filter_id);

        String sticker_id = "";
        // Same sticker priority as sharePicToWeiBo, except that an empty first stickerIds entry
        // yields "" here instead of "wbc_".
        if(!TextUtils.isEmpty(localStickerIds)) {
            sticker_id = "wbc_" + localStickerIds;
        }else if (!TextUtils.isEmpty(stickerIds)) {
            String[] array = stickerIds.split(",");
            if (array.length > 0 && !TextUtils.isEmpty(array[0])) {
                if(array[0].startsWith("weibo_")) {
                    sticker_id = array[0].split("_").length > 1 ? "wbc_" + array[0].split("_")[1] : "";
                } else {
                    sticker_id = "wbc_" + array[0];
                }
            }
        } else if (TextUtils.isEmpty(localStickerIds) && !TextUtils.isEmpty(republish)) {
            String[] array = republish.split(",");
            if (array.length > 0 && !TextUtils.isEmpty(array[0])) {
                sticker_id = "wbc_" + array[0];
            }
        } else if (TextUtils.isEmpty(localStickerIds) && !TextUtils.isEmpty(stickerId)) {
            String[] array = stickerId.split(",");
            if (array.length > 0) {
                sticker_id = "wbc_" + array[0];
            }
        }
        weibo_uri_str.append("&sticker_id=").append(sticker_id);
        // Tag and title are URL-encoded, the other values appended as given, tag unparsed, and a
        // null argument appends the text "null".
        weibo_uri_str.append("&tags=").append(Uri.encode(tag));
        weibo_uri_str.append("&sticker_topic=").append(Uri.encode(shareTitle));// 主题
        weibo_uri_str.append("&from=").append(from);// 参数从哪里来
        weibo_uri_str.append("&urlindex=").append(url);
        String weiboUri = weibo_uri_str.toString().replaceAll("#","%23");
        int weiboVersion = getWBVersionCode();
        // Same version gate and toasts as sharePicToWeiBo.
        if (weiboVersion > 3364) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weiboUri));
            context.startActivity(intent);
        } else if(weiboVersion >= 0){
            ToastUtils.showToast(R.string.weibo_client_not_support);
        } else if(weiboVersion < 0){
            ToastUtils.showToast(R.string.weibo_client_not_found);
        }
    }

    /**
     * 分享本地图片
     * @param context
     * @param path
     */
    public static void shareLocalPic(Context context, Uri path, int shareType) {
        // Resolves the Uri to a filesystem path through FileUtil and delegates to the String
        // overload.
        shareLocalPic(context, FileUtil.getPathFromUri(context, path), shareType);
    }

    /**
     * 分享本地图片
     * @param context
     * @param path
     */
    public static void shareLocalPic(Context context, String path, int shareType) {
        // An empty path or a missing file returns silently, with no toast or callback.
        if(TextUtils.isEmpty(path) || !FileUtil.exist(path)) {
            return;
        }
        // Only the image path is set; no title or text goes to the platform.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(path);

        Platform platform = null;
        // The ids match the ShareItem ids: 2 (WeChat) and 3 (Moments) set SHARE_IMAGE explicitly,
        // 4 (QQ) and 5 (QZone) set no share type, and any other id, including 1, leaves platform
        // null so nothing is shared.
        switch (shareType) {
            case 2: { // 微信
                platform = ShareSDK.getPlatform(Wechat.NAME);
                sp.setShareType(Platform.SHARE_IMAGE);
                break;
            }
            case 3: { // 朋友圈
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                sp.setShareType(Platform.SHARE_IMAGE);
                break;
            }
            case 4: { // QQ好友
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            }
            case 5: { // QQ空间
                platform = ShareSDK.getPlatform(QZone.NAME);
                break;
            }
            default : break;
        }
        if(platform != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            }); // 设置分享事件回调
            // 执行图片分享
            platform.share(sp);
        }
    }
}
