/*
 * Merges two optional parameter sources into a fresh map on each call. The extras map is copied
 * first and the ParamsProvider result second, so a provider value replaces an extra that has the
 * same key.
 */
package com.weibo.mobileads.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {
    public interface ParamsProvider {
        /**
         * 获取Map<String, String>形式的数据
         *
         * @return Map<String, String>形式的数据
         */
        public Map<String, String> provideParams();
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR,
        CACHE_VALID, CACHE_INVALID, NO_CHANGE
    }

    private ParamsProvider provider;
    private Map<String, Object> extras;

    /**
     * 获取整合后的数据
     *
     * @return 整合后的数据
     */
    public Map<String, Object> buildParams(Context context) {

        // ConcurrentHashMap rejects null keys and values, so a null in either source makes putAll
        // throw NullPointerException.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<String, Object>();

        if (extras != null) {
            params.putAll(extras);
        }

        if (provider != null) {
            Map<String, String> providerMap = provider.provideParams();
            if (providerMap != null && providerMap.size() > 0) {
                params.putAll(providerMap);
            }
        }

        return params;
    }
}
