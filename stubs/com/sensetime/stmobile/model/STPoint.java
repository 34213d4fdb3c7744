// Stand-in for the face tracking SDK's landmark point (library st_mobile, not available here).
package com.sensetime.stmobile.model;

public class STPoint {
    private float x;
    private float y;

    public STPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
