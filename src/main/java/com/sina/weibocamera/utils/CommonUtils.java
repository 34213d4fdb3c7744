/*
 * Static helpers for weighted text length, for checking whether the foreground task's top activity
 * belongs to this package, for a one-second click debounce, and for truncating text with an
 * ellipsis string resource. isRapidClick keeps one static timestamp, so every caller shares the
 * same debounce window.
 */
package com.sina.weibocamera.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;

public class CommonUtils {

    private static long lastClickTime = 0;

    //把非ASCII字符算作两个字符
    public static int getDisplayLength(String str) {
        // Chars 0x00 to 0x7F count 1 and all others count 2, so "ab中" gives 4 and an empty string
        // gives 0.
        int result = 0;
        if (str.length() > 0) {
            for (char ch : str.toCharArray()) {
                if (ch >= 0x0000 && ch <= 0x007F) {
                    result = result + 1;
                } else {
                    result = result + 2;
                }
            }
        }
        return result;
    }


    /**
     * 判断栈顶是否是本应用
     */
    public static boolean isTopActivityInApp(Context context) {
        // A null context, a missing ActivityManager or a failed task query all give a null name,
        // and so false; the query's exception is swallowed.
        String className = getTopActivityName(context);
        if (className != null && className.startsWith("com.sina.weibocamera")) {
            return true;
        } else {
            return false;
        }
    }

    private static String getTopActivityName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return null;
        }
        String mRunningActivity = null;
        try {
            mRunningActivity = mActivityManager.getRunningTasks(1).get(0).topActivity
                    .getClassName();
        } catch (Exception ignored) {
        }
        return mRunningActivity;
    }

    /**
     * @return true 快速点击
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The timestamp is updated on both paths, so taps under one second apart keep reporting
        // rapid. The first call compares against 0 and is never rapid.
        if (timeD < 1000) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Wide chars (CJK, punctuation, full-width forms) and non-letters weigh 1, and other letters
     * weigh 0.5. Once the running weight reaches startMaxTextSize, the text before the current
     * char is kept, the ellipsis resource is appended, and the current char is dropped. Example:
     * limit 2 with "abcde" reaches 2.0 at 'd' (index 3), giving "abc" plus the ellipsis. Text that
     * stays below the limit is returned unchanged.
     */
    public static CharSequence ellipsize(CharSequence text, float startMaxTextSize) {
        float countLength = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            final char c = text.charAt(i);
            if (isWideChar(c)) {
                countLength++;
            } else if (Character.isLetter(c)) {
                countLength += 0.5f;
            } else {
                countLength++;
            }

            if (countLength >= startMaxTextSize) {
                CharSequence sub = text.subSequence(0, i);
                text = sub + CameraApplication.sInstance
                        .getString(R.string.ellipsis);
                break;
            }
        }
        return text;
    }

    private static boolean isWideChar(char c) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
