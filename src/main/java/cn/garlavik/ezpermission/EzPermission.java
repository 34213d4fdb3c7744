/*
 * Entry point for a runtime permission request. A static factory wraps the wanted permissions,
 * given either as Permission objects or as string groups that each become one Permission, and
 * request checks each one against the system. The permissions that are still not granted are
 * handed, with the callback, to PermissionRequestActivity.start. When none are missing, onGranted
 * runs at once and no screen opens. request also stores the application context in
 * PermissionHelper for its later toasts and settings page.
 */
package cn.garlavik.ezpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions: EzPermission.permissions(...).request(context, callback). What is
 * already granted is not asked again; the rest is asked through PermissionRequestActivity.
 */
public class EzPermission {
    private final List<Permission> permissions;

    private EzPermission(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public static EzPermission permissions(Permission... permissions) {
        // Copies the varargs into a new ArrayList, so later writes to the caller's array do not
        // reach this request.
        return new EzPermission(new ArrayList<>(Arrays.asList(permissions)));
    }

    public static EzPermission permissions(String[]... groups) {
        List<Permission> list = new ArrayList<>();
        for (String[] group : groups) {
            list.add(new Permission(group));
        }
        return new EzPermission(list);
    }

    public void request(Context context, PermissionCallback callback) {
        PermissionHelper.sAppContext = context.getApplicationContext();
        List<Permission> missing = new ArrayList<>();
        for (Permission permission : permissions) {
            // A Permission counts as granted only when every name in its group is granted, so a
            // half-granted group is asked for again in full.
            if (!permission.isGranted(context)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        PermissionRequestActivity.start(context, missing, callback);
    }

    static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK. From an Activity, the prompt screen joins the
        // caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
