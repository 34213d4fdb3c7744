package com.sina.weibocamera.ui.view.discover;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the gallery beside its narrower pager go to the pager, so the neighbouring pages
 * swipe too.
 */
class GalleryTouchListener implements View.OnTouchListener {

    private final DiscoverGalleryView mGallery;

    GalleryTouchListener(DiscoverGalleryView gallery) {
        mGallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGallery.viewPager.dispatchTouchEvent(event);
    }
}
