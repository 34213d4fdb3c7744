/*
 * Stand-in for the Tencent MTA analytics SDK (not served): it keeps the pages the app reports
 * as seen and sends nothing.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    private static final List<String> sResumed = new ArrayList<>();

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("no app key");
        }
    }

    public static synchronized void onResume(Context context) {
        sResumed.add(context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        sResumed.remove(context.getClass().getName());
    }
}
