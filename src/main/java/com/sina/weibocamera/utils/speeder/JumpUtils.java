package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Starts screens of the older generation: by class with extras, for a result from an activity or
 * a fragment, or by a scheme address.
 */
public class JumpUtils {

    public static void jumpTo(Context context, Class<?> target) {
        jumpTo(context, null, target, null, -1);
    }

    public static void jumpTo(Context context, Fragment from, Class<?> target, Bundle extras) {
        jumpTo(context, from, target, extras, -1);
    }

    /**
     * A request code of 0 or more starts the screen for a result, through the fragment when one
     * is given.
     */
    public static void jumpTo(Context context, Fragment from, Class<?> target, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, from, intent, requestCode);
    }

    public static void jumpTo(Context context, Fragment from, String scheme) {
        start(context, from, new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), -1);
    }

    /**
     * Opens a link of the app's scheme; false when no screen takes it.
     */
    public static boolean jumpTo(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        start(context, null, intent, -1);
        return true;
    }

    /** Brings the app's task back to the front as the launcher would. */
    public static void bringApplicationToFront(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    private static void start(Context context, Fragment from, Intent intent, int requestCode) {
        if (requestCode >= 0 && from != null) {
            from.startActivityForResult(intent, requestCode);
        } else if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
