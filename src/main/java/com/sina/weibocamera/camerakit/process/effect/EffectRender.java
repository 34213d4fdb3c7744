package com.sina.weibocamera.camerakit.process.effect;

import android.content.Context;

import com.weibo.image.core.cache.IBitmapCache;
import com.weibo.image.core.extra.render.sticker.Sticker;
import com.weibo.image.core.extra.render.sticker.StickerRender;

/**
 * Draws the current variant of an effect; next() moves to the following one.
 */
public class EffectRender extends StickerRender {
    private Effect mEffect;
    private int mIndex;

    public EffectRender(Context context, IBitmapCache bitmapCache) {
        super(context, bitmapCache);
    }

    public void setEffect(Effect effect, OnStickerEventListener listener) {
        mEffect = effect;
        mIndex = 0;
        setOnStickerEventListener(listener);
        setSticker(effect.stickers.isEmpty() ? null : effect.stickers.get(0));
    }

    public Effect getEffect() {
        return mEffect;
    }

    /**
     * Moves to the next variant, after the last back to the first.
     */
    public void next() {
        if (mEffect != null && !mEffect.stickers.isEmpty()) {
            mIndex = (mIndex + 1) % mEffect.stickers.size();
            setSticker(mEffect.stickers.get(mIndex));
        }
    }

    public String getCurrentText() {
        Sticker sticker = getSticker();
        return sticker != null ? sticker.text : null;
    }
}
