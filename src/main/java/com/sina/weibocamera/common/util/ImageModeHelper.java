/*
 * Maps a mode number to image loading: modes 0 and 1 resume ImageLoader2, mode 2 pauses it, and
 * other values change nothing.
 */
package com.sina.weibocamera.common.util;

import com.garlavik.library.image.ImageLoader2;

public class ImageModeHelper {
    public static void applyMode(int mode) {
        switch (mode) {
            case 0:
                ImageLoader2.resume();
                break;
            case 1:
                ImageLoader2.resume();
                break;
            case 2:
                ImageLoader2.pause();
                break;
        }
    }
}
