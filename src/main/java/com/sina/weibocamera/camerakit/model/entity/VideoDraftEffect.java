package com.sina.weibocamera.camerakit.model.entity;

/**
 * A time effect applied to a video draft; saved with the draft.
 */
public class VideoDraftEffect {
}
