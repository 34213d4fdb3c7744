/*
 * Turns its single child by 0, 90, 180 or 270 degrees counterclockwise, swapping width and height
 * for the quarter turns. Measuring swaps the specs passed to the child and the reported size. It
 * then sets a rotation about the child's top-left corner and a translation that moves the turned
 * child back inside this layout. Layout places the child in the unrotated box.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("NewApi")
public class RotateLayout extends ViewGroup {

    /** This is the child to rotate. */
    private View child;

    /** The rotation degree. */
    private int orientation;


    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        child = getChildAt(0);
        child.setPivotX(0);
        child.setPivotY(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Any orientation other than these four leaves the child unlaid out, and onMeasure then
        // gives a 0 by 0 size.
        switch (orientation) {
            case 0:
            case 180:
                child.layout(0, 0, w, h);
                break;
            case 90:
            case 270:
                child.layout(0, 0, h, w);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        switch (orientation) {
            case 0:
            case 180:
                measureChild(child, widthSpec, heightSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                break;
            case 90:
            case 270:
                measureChild(child, heightSpec, widthSpec);
                width = child.getMeasuredHeight();
                height = child.getMeasuredWidth();
                break;
        }
        setMeasuredDimension(width, height);
        switch (orientation) {
            case 0:
                child.setTranslationX(0);
                child.setTranslationY(0);
                break;

            // At 90, the -90 rotation about the top-left swings the child above the top edge,
            // spanning y from -height to 0; shifting down by height brings it back to 0..height.
            case 90:
                child.setTranslationX(0);
                child.setTranslationY(height);
                break;

            case 180:
                child.setTranslationX(width);
                child.setTranslationY(height);
                break;

            case 270:
                child.setTranslationX(width);
                child.setTranslationY(0);
                break;
        }
        child.setRotation(-orientation);
    }

    public void setOrientation(int orientation) {
        // Values are reduced modulo 360, so 450 acts as 90; an unchanged value skips the relayout.
        orientation %= 360;
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }
}
