/*
 * Static helpers for after a refusal. They work from the application context that
 * EzPermission.request stores in sAppContext, and do nothing until a request has set it.
 * showRationale shows a long toast listing the group's permission strings. showSettingsDialog
 * opens this app's details page in system settings when neverAskAgain is set, and otherwise falls
 * back to the same toast.
 */
package cn.garlavik.ezpermission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * What to show after a refusal: a short note, or the app's system settings page when the system
 * will no longer ask.
 */
public class PermissionHelper {
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold any screen in memory.
     */
    static android.content.Context sAppContext;

    public static void showRationale(PermissionCallback callback, Permission permission) {
        if (sAppContext != null) {
            Toast.makeText(sAppContext, "Permission needed: " + TextUtils.join(", ", permission.permissions),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void showSettingsDialog(PermissionCallback callback, Permission permission, boolean neverAskAgain) {
        if (sAppContext == null) {
            return;
        }
        if (neverAskAgain) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", sAppContext.getPackageName(), null));
            // The application context is not an Activity, so opening the settings screen from it
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sAppContext.startActivity(intent);
        } else {
            showRationale(callback, permission);
        }
    }
}
