package com.weibo.fastimageprocessing.util;

/**
 * Clockwise turns of an image in quarter steps.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
