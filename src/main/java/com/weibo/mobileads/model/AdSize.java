/*
 * Describes an ad slot size in density-independent units, where negative dimensions act as markers
 * rather than real sizes. The public constructor derives validity from the numbers, while the
 * private one used by the two presets leaves valid false. The dimension getters throw on negative
 * values, and the pixel conversions scale the raw values by display density.
 */
package com.weibo.mobileads.model;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {
    /**
     * Width -1 sets fluidWidth, and 60 is an ordinary height, so getWidth throws for this preset
     * while getHeight returns 60.
     */
    public static final AdSize FLUID = new AdSize(-1, 60);
    public static final AdSize BANNER_320X50 = new AdSize(
            320, 50, "320x50");

    private String sizeString = null;

    private int width = -1;
    private int height = -1;

    private boolean valid = false;
    private boolean fluidWidth = false;
    private boolean fluidHeight = false;

    private AdSize(int width, int height, String sizeString) {
        this.width = width;
        this.height = height;
        this.sizeString = sizeString;
        fluidWidth = width == -1;
        // Only -2 marks fluid height; -1 does not.
        fluidHeight = height == -2;
        valid = false;
    }

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);

        // Example: new AdSize(300, 250) gives sizeString "300x250" and valid true; new AdSize(-1,
        // 50) gives valid false.
        valid = !isInvalid();
    }

    /**
     * 获取宽度
     *
     * @return getWidth 宽度值
     */
    public int getWidth() {
        if (width >= 0) {
            return width;
        }
        throw new UnsupportedOperationException(
                "Ad size was not set before getWidth() was called.");
    }

    /**
     * 获取高度
     *
     * @return getHeight 高度值
     */
    public int getHeight() {
        if (height >= 0) {
            return height;
        }
        throw new UnsupportedOperationException(
                "Ad size was not set before getHeight() was called.");
    }

    /**
     * AdSize 的有效性
     *
     * @return 返回此 AdSize 对象是否是无效的
     */
    public boolean isInvalid() {
        return width < 0 || height < 0;
    }

    /**
     * 将 AdSize 转换成 String
     *
     * @return 返回 String 格式的 AdSize
     */
    @Override
    public String toString() {
        // Throws UnsupportedOperationException when either dimension is negative, as for FLUID.
        return getWidth() + "x" + getHeight();
    }

    /**
     * 获得 AdSize 的像素值
     *
     * @param context context
     * @return int AdSize 的宽度像素值
     */
    public int getWidthInPixels(Context context) {
        // Multiplies the dp width by display density without the check in getWidth: 320 at density
        // 2.0 gives 640, and -1 gives -2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, context.getResources().getDisplayMetrics());
    }

    /**
     * 获得 AdSize 的高度像素值
     *
     * @param context context
     * @return int AdSize 的高度像素值
     */
    public int getHeightInPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                height, context.getResources().getDisplayMetrics());
    }
}
