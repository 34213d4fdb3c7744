/*
 * Keeps the layout square. The content area is what remains after padding is removed, and it takes
 * the smaller of the offered width and height. The padding is then added back, and both specs are
 * passed to RelativeLayout as EXACTLY.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FilterFrameLayout extends RelativeLayout {


    public FilterFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int paddingHor = getPaddingLeft() + getPaddingRight();
        int paddingVer = getPaddingBottom() + getPaddingTop();

        width = width - paddingHor;
        height = height - paddingVer;

        // Example: a 400x300 spec with 20 padding on every side leaves 360x260 of content. Width
        // is then cut to 260, so the view measures 300x300.
        if (width <= height){
            height = width;
        }else{
            width = height;
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width + paddingHor, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height + paddingVer, MeasureSpec.EXACTLY));
    }


}
