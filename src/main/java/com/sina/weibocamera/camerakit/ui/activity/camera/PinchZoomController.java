/*
 * Turns a two-finger pinch on the camera screen into camera zoom steps and shows the zoom level in
 * a text label. The caller passes each touch event to handleTouch along with the camera and its
 * Parameters object, which handleTouch changes and sends back to the camera. The mode and
 * lastSpacing fields carry the pinch state from one event to the next.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;

public class PinchZoomController {
    private Activity activity;

    private TextView zoomValueView;

    public PinchZoomController(Activity activity) {
        this.activity = activity;

        initViews();
    }

    private void initViews() {
        // Looked up once in the constructor, so the activity's layout must already be set when
        // this controller is built.
        zoomValueView = (TextView) activity.findViewById(R.id.zoom_value);
    }

    /**
     * Pinch states: NONE until a second finger goes down, IN_ZOOM after that until the next
     * first-finger ACTION_DOWN.
     */
    private final int NONE = 0;
    private final int IN_ZOOM = 1;

    /**
     * Finger distance in pixels at the last applied zoom step, or at the moment the second finger
     * went down.
     */
    private float lastSpacing;
    private int mode = NONE;

    public void handleTouch(MotionEvent e, Camera camera, Camera.Parameters parameters) {
        // ACTION_MASK removes the pointer index bits, so ACTION_POINTER_DOWN matches whichever
        // extra finger touched.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                mode = IN_ZOOM;
                lastSpacing = getFingerSpacing(e);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == IN_ZOOM && e.getPointerCount() >= 2) {
                    float spacing = getFingerSpacing(e);
                    // Every 10 px of change in finger distance is one zoom step, truncated toward
                    // zero: spreading the fingers 25 px gives +2, and pinching them 9 px closer
                    // gives 0.
                    int scale = (int) ((spacing - lastSpacing) / 10f);

                    // Moves under one step leave lastSpacing as it was, so small moves add up
                    // until they reach 10 px.
                    if (scale < 1 && scale > -1) {
                        break;
                    }

                    // Clamped to the range 0 to getMaxZoom, so a zoom of 5 with a step of -8
                    // becomes 0.
                    int zoom = parameters.getZoom() + scale;
                    if (zoom > parameters.getMaxZoom()) {
                        zoom = parameters.getMaxZoom();
                    }
                    if (zoom < 0) {
                        zoom = 0;
                    }
                    parameters.setZoom(zoom);
                    if (zoom == 0) {
                        // At zoom 0 the label is cleared. Otherwise it reads like "x 3".
                        zoomValueView.setText("");
                    } else {
                        zoomValueView.setText("x " + zoom);
                    }
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception ex) {
                        // A rejected setParameters is only logged, and lastSpacing below still
                        // moves to the new spacing.
                        ex.printStackTrace();
                    }


                    lastSpacing = spacing;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                mode = NONE;
                break;
            }
        }
    }

    public int getMode() {
        return mode;
    }

    private float getFingerSpacing(MotionEvent event) {
        // Always measures between pointers 0 and 1, even when more fingers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float)Math.sqrt(x * x + y * y);
    }
}
