package com.sina.weibocamera.camerakit.process.effect;

import com.weibo.image.core.extra.render.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic sticker effect as unpacked from its zip: its name, a looping background track and one
 * sticker per variant; the user switches between variants. Paths are absolute once read.
 */
public class Effect {
    public String name;
    public String audio;
    /**
     * Number of variants.
     */
    public int count;
    public List<Sticker> stickers = new ArrayList<>();
}
