package com.weibo.mobileads.util;

import com.weibo.mobileads.model.AdInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdState
{
    public static final Map<String, String> params = new HashMap<String, String>();

    /**
     * Starts as null, so readers must handle null.
     */
    public static ArrayList<AdInfo2>        ads    = null;

    /**
     * Each getter picks its host and scheme from the "ad_https_enable" grey flag, read on every
     * call, so a change to the flag applies to the next request.
     */
    public static class AdUrls
    {
        /**
         * The https and http endpoints differ in host as well as scheme, so both strings change
         * together.
         */
        public static final String getAdUrl()
        {
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return "https://sdkapp.adhost.example/interface/sdk/sdkad.php";
            }
            else
            {
                return "http://sdkapp.mobilead.example/interface/sdk/sdkad.php";
            }
        }

        public static final String getActionAdUrl()
        {
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return "https://sdkapp.adhost.example/interface/sdk/actionad.php";
            }
            else
            {
                return "http://sdkapp.mobilead.example/interface/sdk/actionad.php";
            }
        }

        public static final String getClickAdUrl()
        {
            if (AdUtil.isGreyFeatureEnabled("ad_https_enable"))
            {
                return "https://sdkclick.adhost.example/interface/sdk/sdkclick.php";
            }
            else
            {
                return "http://sdkclick.mobilead.example/interface/sdk/sdkclick.php";
            }
        }
    }
}
