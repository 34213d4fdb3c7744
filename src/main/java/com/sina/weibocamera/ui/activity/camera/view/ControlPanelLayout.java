/*
 * Measures a control panel that fills the strip beneath a full-width 4:3 preview on portrait
 * screens.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * When taller than wide, takes the height left below a 4:3 area of the full
 * width, but never less than the suggested minimum height.
 */
public class ControlPanelLayout extends RelativeLayout {

    public ControlPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int widthMode = MeasureSpec.getMode(widthSpec);

        if (width > 0 && height > 0) {
            if (height > width) {
                // For a 1080 by 1920 spec this is 1920 - 1440 = 480, and the larger of this and
                // the suggested minimum becomes an exact height; landscape or unsized specs pass
                // through unchanged.
                int panelHeight = (int) (height - width * 4 / 3f);
                int controlPanelHeight = getSuggestedMinimumHeight();
                controlPanelHeight =
                        (widthMode != MeasureSpec.AT_MOST || 0 <= width) ?
                                ((controlPanelHeight > panelHeight) ?
                                controlPanelHeight : panelHeight) : width;
                heightSpec = MeasureSpec.makeMeasureSpec(controlPanelHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
