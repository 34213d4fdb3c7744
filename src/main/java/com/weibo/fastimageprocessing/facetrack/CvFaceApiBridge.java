package com.weibo.fastimageprocessing.facetrack;

/**
 * The structures the face tracking library fills: a face with its box, 21 landmark points, head
 * angles and id.
 */
public class CvFaceApiBridge {

    public static class cv_rect_t {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class cv_pointf_t {
        public float x;
        public float y;
    }

    public static class cv_face_t {
        public cv_rect_t rect = new cv_rect_t();
        public float score;
        public cv_pointf_t[] points_array = new cv_pointf_t[21];
        public int points_count;
        public float yaw;
        public float pitch;
        public float roll;
        public float eye_dist;
        public int ID;
    }
}
