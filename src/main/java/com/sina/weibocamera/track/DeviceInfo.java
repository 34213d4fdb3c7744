/*
 * Builds report parameter maps holding the device model, OS incremental build and a push platform
 * label; buildPushInfo adds the push id to that map.
 */
package com.sina.weibocamera.track;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.sina.weibocamera.manager.push.Target;

import java.util.Map;

public class DeviceInfo {


    public static class Params {
        public static Map<String, String> buildDeviceInfo(String target) {
            Map<String, String> params = new ArrayMap<>();
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.INCREMENTAL);
            // target is compared with Target enum names: each of the two named targets gets its
            // own label, and any other value gets the default. A null target throws on equals.
            if (target.equals(Target.EMUI.name())) {
                params.put("push_platform", "huawei");
            } else if (target.equals(Target.MIUI.name())) {
                params.put("push_platform", "xiaomi");
            } else {
                params.put("push_platform", "weibo");
            }
            return params;
        }

        public static Map<String, String> buildPushInfo(String pushId, String target) {
            Map<String, String> pushInfo = buildDeviceInfo(target);
            pushInfo.put("push_id", pushId);
            return pushInfo;
        }
    }
}
