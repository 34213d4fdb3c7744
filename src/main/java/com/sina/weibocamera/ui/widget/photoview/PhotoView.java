package com.sina.weibocamera.ui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The served zoomable PhotoView under the name the picture screens use, with resetMatrix to drop
 * any zoom and pan.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Back to the fitted picture, without zoom or pan.
     */
    public void resetMatrix() {
        ((PhotoViewAttacher) getIPhotoViewImplementation()).update();
    }
}
