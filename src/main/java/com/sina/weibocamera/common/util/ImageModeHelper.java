package com.sina.weibocamera.common.util;

import com.garlavik.library.image.a_2;

public class ImageModeHelper {
    public static void applyMode(int mode) {
        // Modes 0 and 1 act alike; other values do nothing.
        switch (mode) {
            case 0:
                a_2.a();
                break;
            case 1:
                a_2.a();
                break;
            case 2:
                a_2.b();
                break;
        }
    }
}
