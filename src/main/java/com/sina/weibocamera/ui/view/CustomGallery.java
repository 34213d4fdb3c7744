/*
 * Draws a Gallery as a cover flow. Static transformations are turned on, so each child gets a
 * matrix that depends on how far its centre is from the gallery's content centre. The offset is
 * measured in child widths, scaled to at most 72 and used to shift the child along the camera's z
 * axis and to fade it. When a child sits exactly at the centre, its transformed on-screen
 * rectangle and width scale are recorded for getSelectedRect and getSelectedScale. A fling moves
 * by exactly one item.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
    /**
     * Set in onSizeChanged. It stays 0 until the first size change, and children are compared
     * against it by exact equality.
     */
    private int centerX;
    private Camera camera = new Camera();
    private RectF selectedRect = new RectF();
    private float selectedScale;
    private Rect visibleRect = new Rect();

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    private int getViewCenter(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    private void transformView(View view, Transformation transformation, float degree) {
        if (degree == 0) {
            view.getGlobalVisibleRect(visibleRect);
        }

        final float maxDegree = 72;
        camera.save();
        final Matrix matrix = transformation.getMatrix();

        int absDegree = Math.abs((int) degree);

        // The z shift is absDegree − 72: it is the full −72 at the centre and reaches 0 at 72 or
        // more. Alpha falls from 1 at the centre to its floor of 0.5 at 36. Example with a 200 px
        // child 50 px off centre: degree 18, z −54, alpha 0.75.
        if (absDegree < maxDegree) {
            camera.translate(0, 0, absDegree - maxDegree);
            view.setAlpha(Math.max(Math.abs(maxDegree - absDegree) / maxDegree, 0.5f));
        } else {
            camera.translate(0, 0, 0);
            view.setAlpha(0.5f);
        }

        camera.getMatrix(matrix);
        // Translating before and after the camera matrix makes the effect act around the child's
        // middle rather than its top-left corner.
        matrix.preTranslate(-view.getWidth() / 2, -view.getHeight() / 2);
        matrix.postTranslate(view.getWidth() / 2, view.getHeight() / 2);

        if (degree == 0) {
            selectedRect = new RectF(visibleRect);
            matrix.mapRect(selectedRect);
            // Centres the transformed rectangle vertically on the untransformed one. The top moves
            // up by half of the height gained.
            selectedRect.top = visibleRect.top - (selectedRect.height() - visibleRect.height()) / 2;
            selectedScale = selectedRect.width() / visibleRect.width();
        }
        camera.restore();
    }

    /**
     * True when the finger moved right, which onFling turns into a step to the previous item.
     */
    private boolean isLeftFling(MotionEvent event1, MotionEvent event2) {
        final float x1 = event1.getX();
        final float x2 = event2.getX();
        return x2 > x1;
    }

    /**
     * Middle of the content area between the paddings. For example, a width of 1080 with left
     * padding 40 and no right padding gives 1040 / 2 + 40 = 560.
     */
    private int getCenterOfCoverFlow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
        final int childCenterX = getViewCenter(child);
        final int childWidth = child.getWidth();

        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);

        final int maxDegree = 72;
        if (childCenterX == centerX) {
            transformView(child, transformation, 0);
        } else {
            // Example: a child 100 px left of a centre at 560, with width 200, gives (100 / 200) ×
            // 72 = 36. Anything over one width off centre is capped at ±72.
            int degree = (int) (((float) (centerX - childCenterX) / childWidth) * maxDegree);

            if (Math.abs(degree) > maxDegree) {
                degree = degree < 0 ? -maxDegree : maxDegree;
            }

            transformView(child, transformation, degree);
        }

        return true;
    }

    public RectF getSelectedRect() {
        return selectedRect;
    }

    public float getSelectedScale() {
        return selectedScale;
    }

    /**
     * Replaces Gallery's momentum fling with a single D-pad key step, so each fling moves exactly
     * one item whatever its speed.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        final int KEYCODE;

        if (isLeftFling(event1, event2)) {
            KEYCODE = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            KEYCODE = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        onKeyDown(KEYCODE, null);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = getCenterOfCoverFlow();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
