package com.weldavan.sticker3d;

import android.content.Context;

public class RenderLib {

    static native long InitSceneRender(int i, int i2, int i3, int i4, String str, int i5);

    public static native int InitObject(String str);

    public static native int LoadObject(String str, String str2);

    public static native int SetAttribute(String str, int i);

    public static native int SetPosByFaceInfo(String str, float[] fArr, float f, float f2, float f3, float f4, float f5, float f6, float f7);

    public static native int UpdateRender();

    public static native void DestroySceneRender(long j);

    static {
        System.loadLibrary("3dStickSDK");
    }

    /**
     * Without a context no assets are copied and an empty directory path goes to the native init.
     */
    public static long createSceneRender(Context context, int i, int i2, int i3, int i4) {
        if (context != null) {
            // The model files must be on disk before InitSceneRender reads the common directory;
            // false keeps copies that already exist.
            ModelAssets.copyAssets(context, false);
            return InitSceneRender(i, i2, i3, i4, ModelAssets.getCommonDir(context), 30);
        }
        return InitSceneRender(i, i2, i3, i4, "", 30);
    }
}
