/*
 * Routes an ad's click target, stored under key "u" in a parameter map, to the matching opener.
 * handleUrl sends http and https links to the ad's ActionListener config first, then to its
 * web-view delegate. Only when both are null does it open an in-app "browser" AdActivity. Any
 * other scheme goes to openUri, which parses the string as an intent URI and starts it.
 * handleClickThrough applies only to BannerAdController ads: it tries to launch the current ad's
 * app package and falls back to handleUrl with the ad's URL.
 */
package com.weibo.mobileads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.ads.BannerAdController;
import com.weibo.mobileads.callback.ActionListener;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.view.AdActivity;

import java.net.URISyntaxException;
import java.util.HashMap;

public class UrlHandler{
    /**
     * Returns false only for a null or empty "u" value or when openUri fails; every http(s) branch
     * reports true without checking whether the chosen opener acted.
     */
    public static boolean handleUrl(BaseAdView adImpl, HashMap<String, String> data){
        String url = data.get("u");
        if(url != null && url.length() > 0){
            if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
                ActionListener actionListener = adImpl.getConfig();
                if(actionListener != null){
                    actionListener.onAction(adImpl.getContext(), url);
                    return true;
                }else{
                    actionListener = adImpl.getAdView().getmAdWebviewDelegate();
                    if(actionListener != null){
                        actionListener.onAction(adImpl.getContext(), url);
                        return true;
                    }
                    // The whole map is passed, not just the URL, so AdActivity receives every
                    // parameter under the "browser" action.
                    AdActivity.launch(adImpl, new AdAction("browser", data));
                    return true;
                }
            }else{
                return openUri(adImpl.getContext(), url);
            }
        }else{
            return false;
        }
    }  
    
    /**
     * Returns true only when the package launch fails and handleUrl then succeeds; a successful
     * package launch, a non-banner ad or a null current ad all yield false.
     */
    public static boolean handleClickThrough(BaseAdView adImpl, HashMap<String, String> data){
        if(adImpl instanceof BannerAdController){
            BannerAdController bannerAdImpl = (BannerAdController)adImpl;
            AdInfo adInfo =  bannerAdImpl.getCurrentAd();
            if(adInfo != null){
                boolean result = AdUtil.checkPackageAndRun(adImpl.getContext(), adInfo.getPackageName(), adInfo.getClassName(), adInfo.getVersionCode());
                if(!result){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("u", adInfo.getUrl());
                    return handleUrl(adImpl, map);
                }
            }
        }
        return false;
    }
    
    // Builds an intent for the URI and fires it off.
    public static boolean openUri(Context context, String uriString) {
        // If we can't handle it, don't bother doing anything.
        boolean success = false;
        if (!TextUtils.isEmpty(uriString)) {
            Intent intent = null; 
            // A malformed URI leaves intent null, which makes the method return false.
            try { intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME); } catch (URISyntaxException e) {}
            if (intent != null && context.getPackageManager().resolveActivity(intent, 0) != null) {
                // If there is no application that can handle this intent then this will throw
                // an exception.
                try {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component, and the selector on API 15+, turns the parsed intent
                    // into an implicit one that the system resolves only among browsable
                    // activities.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    // setFlags replaces any flags carried in the parsed URI; NEW_TASK lets a
                    // non-Activity context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    success = true;
                } catch (ActivityNotFoundException e) {
                }
            }
        }
        return success;
    }
}
