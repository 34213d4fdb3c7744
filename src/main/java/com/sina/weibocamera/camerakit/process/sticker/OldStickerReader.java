/*
 * Loads an old-format sticker through EffectReader, which reads sticker.json at the given path and
 * hands its text to a lambda. The caller's parser turns the text into an OldSticker. The lambda
 * then rebuilds its stickers list as one Sticker holding the text and the listed components. A
 * null parse result is returned as it is.
 */
package com.sina.weibocamera.camerakit.process.sticker;

import android.content.Context;

import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectReader;
import com.weibo.image.core.extra.render.sticker.Sticker;

import java.io.IOException;

/**
 * Reads a sticker of the first zip format (sticker.json in its folder) as an effect of one
 * variant.
 */
public class OldStickerReader {
    public static final String CONFIG_FILE = "sticker.json";

    public interface Parser {
        OldSticker parse(String json);
    }

    public static OldSticker readOldSticker(Context context, String path, Parser parser) throws IOException {
        return (OldSticker) EffectReader.readEffect(context, path, json -> {
            OldSticker oldSticker = parser.parse(json);
            if (oldSticker != null) {
                Sticker sticker = new Sticker();
                sticker.text = oldSticker.text;
                // A null item list gives a sticker with no components.
                if (oldSticker.items != null) {
                    sticker.components.addAll(oldSticker.items);
                }
                // Clearing first leaves exactly one variant even if the parser filled stickers
                // itself.
                oldSticker.stickers.clear();
                oldSticker.stickers.add(sticker);
            }
            return oldSticker;
        }, CONFIG_FILE);
    }
}
