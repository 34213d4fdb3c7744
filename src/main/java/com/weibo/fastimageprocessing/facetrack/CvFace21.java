/*
 * Face record that extends the bridge's cv_face_t with a field-by-field copy constructor and
 * converters to Android PointF and Rect values.
 */
package com.weibo.fastimageprocessing.facetrack;

import android.graphics.PointF;
import android.graphics.Rect;

public class CvFace21 extends CvFaceApiBridge.cv_face_t {
	public CvFace21() {
		
	}
	/**
	 * Writes into the rect and points_array the parent already holds, so both must be allocated;
	 * exactly 21 points are read whatever points_count says, so other needs 21 non-null points.
	 */
	public CvFace21(CvFaceApiBridge.cv_face_t other) {
		this.rect.bottom = other.rect.bottom;
		this.rect.top = other.rect.top;
		this.rect.left = other.rect.left;
		this.rect.right = other.rect.right;
		this.score               = other.score;
		this.points_count        = other.points_count;
		this.yaw                 = other.yaw;
		this.pitch               = other.pitch;
		this.roll                = other.roll;
		this.eye_dist            = other.eye_dist;
		this.ID                  = other.ID;
		for(int i = 0; i < 21; i++){
			points_array[i] = new CvFaceApiBridge.cv_pointf_t();
			points_array[i].x  =   other.points_array[i].x;
			points_array[i].y  =   other.points_array[i].y;
		}
	}
	
	public PointF[] getPointsArray() {
		// Result length follows points_count, so a count of zero gives an empty array.
		PointF[] result = new PointF[points_count];
		for (int i = 0; i < points_count; i++) {
			result[i] = new PointF();
			result[i].x = points_array[i].x;
			result[i].y = points_array[i].y;
		}
		return result;
	}

	public Rect getRect() {
		// A fresh Rect, so callers can change it without touching this face.
		Rect tmp = new Rect();
		tmp.bottom = rect.bottom;
		tmp.top =  rect.top;
		tmp.left = rect.left;
		tmp.right = rect.right;
		return tmp;
	}
	
	@Override
	public String toString() {
		return "CvFace(" + getRect() + ", " + score + ")";
	}
}
