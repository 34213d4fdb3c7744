/*
 * Turns a two-finger pinch on the camera preview into zoom steps. A first finger down resets the
 * mode, and a second finger records the starting distance between the two fingers. Each later move
 * turns the change in that distance into zoom steps, which are written to the given Parameters and
 * then to the camera. The caller must pass every touch event in order, and getZoomMode tells it
 * whether a pinch is in progress.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;

public class CameraZoomHelper {
    public static final int MODE_INIT = 0;
    public static final int MODE_ZOOM = 1;
    private Activity mContext;

    private float mStartDistance;
    private int mZoomMode = MODE_INIT;
    private TextView mZoomValueView;

    public CameraZoomHelper(Activity context) {
        mContext = context;
        init();
    }

    /**
     * Straight-line distance between pointers 0 and 1; the event must hold at least two pointers.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void init() {
        mZoomValueView = (TextView) mContext.findViewById(R.id.zoom_value);
    }

    public int getZoomMode() {
        return mZoomMode;
    }

    public void onZoomTouchEvent(MotionEvent event, Camera camera, Camera.Parameters parameters) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mZoomMode = MODE_INIT;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mZoomMode = MODE_ZOOM;
                mStartDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZoomMode == MODE_ZOOM) {
                    // The mode stays ZOOM after a finger lifts, so moves with one pointer are
                    // skipped because pointer 1 would not exist.
                    if (event.getPointerCount() < 2) {
                        break;
                    }
                    float endDistance = distance(event);
                    // Every 10 px of change in spread is one zoom step, truncated toward zero:
                    // spreading 25 px gives +2, while shrinking 9 px gives 0 and changes nothing.
                    int value = (int) ((endDistance - mStartDistance) / 10.0f);
                    if (value >= 1 || value <= -1) {
                        // The new zoom is held between 0 and the camera's reported maximum.
                        int zoomValue = parameters.getZoom() + value;
                        if (zoomValue > parameters.getMaxZoom()) {
                            zoomValue = parameters.getMaxZoom();
                        }
                        if (zoomValue < 0) {
                            zoomValue = 0;
                        }
                        parameters.setZoom(zoomValue);

                        // 显示焦距值
                        if (zoomValue == 0) {
                            // At zoom 0 the label is emptied rather than showing "x 0".
                            mZoomValueView.setText("");
                        } else {
                            mZoomValueView.setText("x " + zoomValue);
                        }

                        try {
                            // If this throws, the trace is printed, but the Parameters object and
                            // the label already hold the new zoom.
                            camera.setParameters(parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The baseline moves only once a step is applied, so small moves add up
                        // until they reach 10 px.
                        mStartDistance = endDistance;
                    }
                }
                break;
        }
    }
}
