package com.weibo.mobileads.callback;

import android.content.Context;

/**
 * 广告行为监听器
 */
public interface ActionListener {

    /**
     * 广告行为监听事件
     * 
     * @param context
     * @param action
     */
    public void onAction(Context context, String action);

}
