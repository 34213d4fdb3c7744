package com.sina.weibocamera.camerakit.process.sticker;

import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.weibo.image.core.extra.render.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker in the first zip format: one variant whose components are listed as items, with no
 * background track.
 */
public class OldSticker extends Effect {
    public String text;
    public List<Sticker.Component> items = new ArrayList<>();
}
