package com.sina.gifdecoder;

/**
 * Told by GifDrawable when a decoded frame ends a loop of the animation.
 */
public interface FrameCallback {
    void onFrame();
}
