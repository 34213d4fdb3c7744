/*
 * Checks Android runtime permissions and hands any missing ones to PermissionActivity for the
 * request screen. When a permission is already granted, or the device runs below Marshmallow, the
 * callback is called at once. The chained setters (msg, title, style, filterColor) only store
 * values, and startActivity copies them into Intent extras at launch, so they must be called
 * before a checkPermission overload. The callback reaches the activity through the static
 * PermissionActivity.setCallBack, not through the Intent.
 */
package com.sina.weibocamera.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

import me.weyye.hipermission.PermissionActivity;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class PermissionHelper {
    private final Context mContext;
    private int mPermissionType;
    private String mMsg;
    private String mTitle;
    /**
     * Both -1 defaults (this one and mFilterColor) go into the Intent unchanged when style() or
     * filterColor() is never called.
     */
    private int mStyleResId = -1;
    private int mFilterColor = -1;
    private PermissionCallback mCallback;

    public PermissionHelper(Context context) {
        mContext = context;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts as held; any other result, denied included, is treated as
        // missing.
        boolean isGuarantee = (ContextCompat.checkSelfPermission(context,permission) == PackageManager
                .PERMISSION_GRANTED);
        return  isGuarantee;
    }

    public static PermissionHelper create(Context context) {
        return new PermissionHelper(context);
    }

    public void checkPermission(String permission,PermissionCallback callback) {
        // Below API 23 (M) permissions are granted at install, so only M and later with the
        // permission missing goes through the activity; every other case reports a grant with 0 as
        // the second argument.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(mContext,permission)) {
            mCallback = callback;
            mPermissionType = PermissionActivity.PERMISSION_TYPE_SINGLE;
            ArrayList<PermissionItem> permissions = new ArrayList<>();
            permissions.add(new PermissionItem(permission));
            startActivity(permissions);
        }else{
            callback.onGuarantee(permission,0);
        }
    }

    public void checkPermission(PermissionItem permission,PermissionCallback callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(mContext,permission.Permission)) {
            mCallback = callback;
            mPermissionType = PermissionActivity.PERMISSION_TYPE_SINGLE;
            ArrayList<PermissionItem> permissions = new ArrayList<>();
            permissions.add(permission);
            startActivity(permissions);
        }else{
            callback.onGuarantee(permission.Permission,0);
        }
    }

    /**
     * Multi-permission variant: below M, onFinish fires at once and no per-permission callback is
     * made.
     */
    public void checkPermission(ArrayList<PermissionItem> permissions, PermissionCallback callback) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onFinish();
        }else {
            if(Util.isNotEmpty(permissions)) {
                // Granted items are removed from the caller's own list in place, so afterwards it
                // holds only the missing ones; for example, [CAMERA granted, STORAGE missing]
                // leaves [STORAGE], which is what the activity receives.
                Iterator<PermissionItem> iterator = permissions.listIterator();
                while(iterator.hasNext()) {
                    PermissionItem permission  = iterator.next();
                    if( checkPermission(mContext,permission.Permission)) {
                        iterator.remove();
                    }
                }
                mCallback = callback;
                mPermissionType = PermissionActivity.PERMISSION_TYPE_MUTI;
                // If every item was already granted, the list is now empty and onFinish is called
                // directly, without starting any activity.
                if(permissions.size() > 0) {
                    startActivity(permissions);
                } else {
                    callback.onFinish();
                }
            }
        }
    }

    private void startActivity(ArrayList<PermissionItem> permissions) {
        PermissionActivity.setCallBack(mCallback);
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra("data_title", mTitle);
        intent.putExtra("data_permission_type", mPermissionType);
        intent.putExtra("data_msg", mMsg);
        intent.putExtra("data_color_filter", mFilterColor);
        intent.putExtra("data_style_id",mStyleResId);
        intent.putExtra("data_permissions", permissions);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Each setter returns this for chaining, e.g.
     * create(ctx).title(t).msg(m).checkPermission(list, cb).
     */
    public PermissionHelper msg(String msg){
        mMsg = msg;
        return this;
    }

    public PermissionHelper filterColor(int filterColor){
        mFilterColor = filterColor;
        return this;
    }

    public PermissionHelper title(String title){
        mTitle = title;
        return this;
    }

    public PermissionHelper style(int styleResId){
        mStyleResId = styleResId;
        return this;
    }
}
