// Stand-in for the face tracking SDK's 106-point face (library st_mobile, not available here).
package com.sensetime.stmobile.model;

public class STMobile106 {
    public STRect rect;
    public STPoint[] points_array;
    public float score;
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public int ID;
    public int points_count;

    public STMobile106(STRect rect, float score, STPoint[] points_array, float yaw, float pitch, float roll,
                       float eye_dist, int ID) {
        this.rect = rect;
        this.points_array = points_array;
        this.points_count = points_array != null ? points_array.length : 0;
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
