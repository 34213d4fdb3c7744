/*
 * A group of runtime permission strings handled as one unit. isGranted is true only when every
 * string passes ContextCompat.checkSelfPermission, so LOCATION counts as refused if either of its
 * two permissions is missing. The array constants are ready-made groups to pass to
 * EzPermission.permissions.
 */
package cn.garlavik.ezpermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * One runtime permission, or a group of them that is granted together.
 */
public class Permission {
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    final String[] permissions;

    public Permission(String... permissions) {
        // Keeps the array it is given rather than a copy.
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isGranted(Context context) {
        // An empty group passes, because the loop has nothing that can return false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
