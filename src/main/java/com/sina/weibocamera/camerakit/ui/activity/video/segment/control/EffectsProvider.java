/*
 * Supplies a list of Watermark objects through one getter.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

import com.sina.weibocamera.camerakit.media.Watermark;

import java.util.List;

public interface EffectsProvider {
    List<Watermark> getEffectList();
}
