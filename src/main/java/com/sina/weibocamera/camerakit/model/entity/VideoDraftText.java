package com.sina.weibocamera.camerakit.model.entity;

/**
 * A text watermark placed on a video draft; saved with the draft.
 */
public class VideoDraftText {
}
