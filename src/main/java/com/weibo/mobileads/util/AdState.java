/*
 * Holds process-wide ad state in static fields and builds the server endpoints for ad, action and
 * click requests. Each endpoint getter picks the https host when the "ad_https_enable" grey
 * feature is on and the http host otherwise. It then passes the URL through onServer, so a system
 * property can redirect every request to another server. The static collections are shared mutable
 * state with no locking in this class.
 */
package com.weibo.mobileads.util;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.DelayTimeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdState
{
    /**
     * A static, unsynchronized HashMap; concurrent writers need their own locking.
     */
    public static final Map<String, String> params = new HashMap<String, String>();

    public static ArrayList<DelayTimeInfo>        ads    = null;

    /**
     * Ads held in memory between fetches; a fetch hands them to the state cache, then clears them.
     */
    public static final ArrayList<AdInfo> cachedAds = new ArrayList<AdInfo>();

    public static class AdUrls
    {
        /**
         * Moves the URL to the server named by the "mobileads.server" system property (such as
         * http://127.0.0.1:8090) when it is set, keeping the path.
         */
        private static String onServer(String url)
        {
            String server = System.getProperty("mobileads.server");
            return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }

        public static final String getAdUrl()
        {
            // The flag is read on every call, so a change takes effect on the next URL built.
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return onServer("https://sdkapp.adhost.example/interface/sdk/sdkad.php");
            }
            else
            {
                return onServer("http://sdkapp.mobilead.example/interface/sdk/sdkad.php");
            }
        }

        public static final String getActionAdUrl()
        {
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return onServer("https://sdkapp.adhost.example/interface/sdk/actionad.php");
            }
            else
            {
                return onServer("http://sdkapp.mobilead.example/interface/sdk/actionad.php");
            }
        }

        public static final String getClickAdUrl()
        {
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return onServer("https://sdkclick.adhost.example/interface/sdk/sdkclick.php");
            }
            else
            {
                return onServer("http://sdkclick.mobilead.example/interface/sdk/sdkclick.php");
            }
        }
    }
}
