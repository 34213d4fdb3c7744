package cn.garlavik.ezpermission;

/**
 * The outcome of a request: onGranted once every permission is granted, otherwise onDenied for
 * the first one refused, with neverAskAgain when the system will not ask again.
 */
public abstract class PermissionCallback {

    public abstract void onGranted();

    public void onDenied(Permission permission) {
    }

    public void onDenied(Permission permission, boolean neverAskAgain) {
    }
}
