package com.bugtags.library;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the Bugtags crash and bug reporting SDK (not served). It reports nothing; the app
 * only tells it when a fragment resumes or pauses.
 */
public class Bugtags {

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
