package com.sina.weibocamera.camerakit.ui.activity.video.segment.control;

import com.sina.weibocamera.camerakit.media.EffectItem;

import java.util.List;

public interface EffectsProvider {
    List<EffectItem> getEffectList();
}
