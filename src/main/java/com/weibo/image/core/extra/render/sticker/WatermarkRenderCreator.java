package com.weibo.image.core.extra.render.sticker;

import android.content.Context;

/**
 * Makes the render that stamps one image on every frame of a video.
 */
public class WatermarkRenderCreator {

    /**
     * @param path  the image
     * @param x     centre across, a fraction of the frame width
     * @param y     centre down, a fraction of the frame height
     * @param scale the image's width as a fraction of the frame width
     */
    public static StickerRender createWatermarkRender(Context context, String path, float x, float y, float scale) {
        Sticker.Component component = new Sticker.Component();
        component.frames.add(path);
        component.x = x;
        component.y = y;
        component.width = scale;
        Sticker sticker = new Sticker();
        sticker.components.add(component);
        StickerRender render = new StickerRender(context, null);
        render.setSticker(sticker);
        return render;
    }
}
