package com.weibo.mobileads.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 广告控制类
 */
public final class AdAction {

    private String action;

    private HashMap<String, String> params;

    /**
     * build new AdAction by bundle
     * 
     * @param bundle
     */
    public AdAction(Bundle bundle) {
        action = bundle.getString("action");
        Serializable s = bundle.getSerializable("params");
        // Any HashMap found under params is accepted without checking its entries, which are
        // assumed to be String to String. Any other Serializable, or none, leaves params null.
        params = s instanceof HashMap<?, ?> ? (HashMap<String, String>) s
                : null;
    }

    /**
     * build new AdAction by action
     * 
     * @param action
     * @see AdAction#AdAction(String, HashMap)
     */
    public AdAction(String action) {
        // params stays null with this constructor, so toBundle then stores a null value under
        // params.
        this.action = action;
    }

    /**
     * build new AdAction
     * 
     * @param action
     * @param params
     * @see AdAction#AdAction(String)
     */
    public AdAction(String action, HashMap<String, String> params) {
        this(action);
        this.params = params;
    }

    /**
     * render AdAction to Bundle
     * 
     * @return Bundle
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // These keys must match those read by the Bundle constructor, so an action survives a
        // round trip through a Bundle.
        bundle.putString("action", action);
        bundle.putSerializable("params", params);
        return bundle;
    }

    /**
     * 获取 action
     * 
     * @return 返回 String 类型的 action
     */
    public final String getAction() {
        return action;
    }

    /**
     * 获取 params
     * 
     * @return 返回 HashMap 类型的 params
     */
    public final HashMap<String, String> getParams() {
        return params;
    }
}
