/*
 * Loads two native libraries once, at class initialization, and exposes native Bitmap enhance and
 * dehaze calls; isSupport tells callers whether both libraries loaded.
 */
package com.weibo.fastimageprocessing.util;

import android.graphics.Bitmap;

public class SenseTimeUtil
{
    private static boolean sSupport = false;
    static
    {
        try {
            System.loadLibrary("cvimage_api");
            System.loadLibrary("st_image");
            sSupport = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 图像增强，调整图像整体以及局部的对比度
     */
    public native static Bitmap getEnhanceImage(Bitmap bitmap);

    /**
     * 图像去雾化
     */
    public native static Bitmap getDehazeImage(Bitmap bitmap);

    public static boolean isSupport() {
        return sSupport;
    }
}
