package com.sina.weibocamera.camerakit.ui.view.tagview;

/**
 * A point kept both as absolute pixels within a base range and as fractions of that range. Each
 * setter recomputes the other form.
 */
public class TagPoint {
    protected int rWidth;    // base width
    protected int rHeight;   // base height
    protected int xAbsolute; // absolute coordinate
    protected int yAbsolute; // absolute coordinate
    protected float xRelative; // relative coordinate
    protected float yRelative; // relative coordinate

    public TagPoint() {
        // Default range is 750x750 with the point at 0,0.
        rWidth = 750;
        rHeight = rWidth;
    }

    public TagPoint(int rWidth, int rHeight, float xRelative, float yRelative) {
        this.rWidth = rWidth;
        this.rHeight = rHeight;
        this.xRelative = xRelative;
        this.yRelative = yRelative;

        calAbsoluteCoord();
    }

    public TagPoint(int rWidth, int rHeight, int xAbsolute, int yAbsolute) {
        this.rWidth = rWidth;
        this.rHeight = rHeight;
        this.xAbsolute = xAbsolute;
        this.yAbsolute = yAbsolute;

        calRelativeCoord();
    }

    /**
     * calculate absolute coor
     */
    protected void calAbsoluteCoord() {
        // Truncates toward zero: 0.333 of 750 gives 249.75, stored as 249.
        xAbsolute = (int) (xRelative * rWidth);
        yAbsolute = (int) (yRelative * rHeight);
    }

    /**
     * calculate relative coor
     */
    protected void calRelativeCoord() {
        // Float division, so a zero width or height yields Infinity or NaN rather than an
        // exception.
        xRelative = (float) xAbsolute / rWidth;
        yRelative = (float) yAbsolute / rHeight;
    }

    /**
     * get absolute coor x
     */
    public int getAbsoluteX() {
        return xAbsolute;
    }

    /**
     * get absolute coor y
     */
    public int getAbsoluteY() {
        return yAbsolute;
    }

    /**
     * get base height
     */
    public int getRangeHeight() {
        return rHeight;
    }

    /**
     * get base width
     */
    public int getRangeWidth() {
        return rWidth;
    }

    /**
     * get relative coor x
     */
    public float getRelativeX() {
        return xRelative;
    }

    /**
     * get relative coor y
     */
    public float getRelativeY() {
        return yRelative;
    }

    /**
     * set absolute coord
     */
    public void setAbsoluteCoord(int x, int y) {
        xAbsolute = x;
        yAbsolute = y;

        calRelativeCoord();
    }

    /**
     * set base range
     */
    public void setRange(int width, int height) {
        // Keeps the relative position and rescales the absolute one to the new range.
        rWidth = width;
        rHeight = height;

        calAbsoluteCoord();
    }
}
