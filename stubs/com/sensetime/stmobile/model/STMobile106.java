// Stand-in for the face tracking SDK's 106-point face (library st_mobile, not available here).
package com.sensetime.stmobile.model;

public class STMobile106 {
    private STRect rect;
    private STPoint[] points_array;
    private float score;
    private float yaw;
    private float pitch;
    private float roll;
    private float eye_dist;
    private int ID;

    public STMobile106(STRect rect, STPoint[] points_array, float score, float yaw, float pitch, float roll,
                       float eye_dist, int ID) {
        this.rect = rect;
        this.points_array = points_array;
        this.score = score;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.eye_dist = eye_dist;
        this.ID = ID;
    }

    public STRect getRect() {
        return rect;
    }

    public STPoint[] getPoints_array() {
        return points_array;
    }

    public float getScore() {
        return score;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getEye_dist() {
        return eye_dist;
    }

    public int getID() {
        return ID;
    }
}
