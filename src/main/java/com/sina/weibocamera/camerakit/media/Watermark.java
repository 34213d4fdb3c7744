package com.sina.weibocamera.camerakit.media;

/**
 * A watermark laid over an exported video; publish events carry a list of them.
 */
public class Watermark {
}
