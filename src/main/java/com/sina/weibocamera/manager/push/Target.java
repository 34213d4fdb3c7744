/*
 * Detects on the first call which vendor push service the ROM offers, checking EMUI before MIUI,
 * and caches the answer; the result is NONE when neither matches.
 */
package com.sina.weibocamera.manager.push;

import com.sina.weibocamera.common.util.AppUtil;

public enum Target {
    MIUI,
    EMUI,
    NONE;

    private static Target mTarget = null;

    public static Target rom() {
        if (mTarget != null) {
            return mTarget;
        }

        if (AppUtil.isEmui()) {
            mTarget = EMUI;
        } else if (AppUtil.isMiui()) {
            mTarget = MIUI;
        } else {
            mTarget = NONE;
        }

        return mTarget;
    }
}
