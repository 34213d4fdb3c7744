/*
 * JNI bindings to the 3dStickSDK native library, which the static initializer loads the first time
 * the class is used. createSceneRender copies the model assets, keeping existing copies, then
 * passes the common directory to InitSceneRender. With a null context it skips the copy and passes
 * an empty path.
 */
package com.weldavan.sticker3d;

import android.content.Context;

public class RenderLib {

    static native long InitSceneRender(int i, int i2, int width, int height, String commonDir, int i5);

    public static native int InitObject(String objectId);

    public static native int LoadObject(String modelPath, String objectId);

    public static native int SetAttribute(String objectId, int visible);

    public static native int SetPosByFaceInfo(String objectId, float[] facePoints, float faceWidth, float f2, float f3, float f4, float f5, float f6, float f7);

    public static native int UpdateRender();

    public static native void DestroySceneRender(long handle);

    static {
        // Throws UnsatisfiedLinkError at class initialization if the library cannot be found.
        System.loadLibrary("3dStickSDK");
    }

    public static long createSceneRender(Context context, int i, int i2, int width, int height) {
        if (context != null) {
            ModelAssets.copyAssets(context, false);
            return InitSceneRender(i, i2, width, height, ModelAssets.getCommonDir(context), 30);
        }
        return InitSceneRender(i, i2, width, height, "", 30);
    }
}
