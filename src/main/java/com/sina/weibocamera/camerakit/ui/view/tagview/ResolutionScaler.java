/*
 * Holds a point both as fractions of a base size and as pixel coordinates within that size, and
 * keeps the two in step. Changing the base size recomputes the pixels from the kept fractions,
 * while setting a pixel position recomputes the fractions. The base defaults to 750 by 750, and a
 * no-argument instance starts at 0 for every ratio and coordinate.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

public class ResolutionScaler {
    protected int baseWidth = 750;
    protected int baseHeight = 750;

    protected float scaleX;
    protected float scaleY;
    protected int scaledX;
    protected int scaledY;

    public ResolutionScaler() {

    }

    public ResolutionScaler(int baseWidth, int baseHeight, float xRatio, float yRatio) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.scaleX = xRatio;
        this.scaleY = yRatio;
        computeScaled();
    }

    public ResolutionScaler(int baseWidth, int baseHeight, int xScaled, int yScaled) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.scaledX = xScaled;
        this.scaledY = yScaled;
        computeRatio();
    }

    public void setBaseSize(int baseWidth, int baseHeight) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        computeScaled();
    }

    public void setScaledPosition(int x, int y) {
        this.scaledX = x;
        this.scaledY = y;
        computeRatio();
    }

    protected void computeScaled() {
        // The cast truncates toward zero, so 0.333 × 750 = 249.75 gives 249.
        scaledX = (int) (scaleX * baseWidth);
        scaledY = (int) (scaleY * baseHeight);
    }

    protected void computeRatio() {
        scaleX = (float) scaledX / (float) baseWidth;
        scaleY = (float) scaledY / (float) baseHeight;
    }

    public int getScaledX() {
        return scaledX;
    }

    public int getScaledY() {
        return scaledY;
    }


    public int getBaseWidth() {
        return baseWidth;
    }


}
