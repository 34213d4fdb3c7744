/*
 * Loads an effect in three steps. readText pulls the config file as UTF-8 text from assets or
 * disk. A caller-supplied Parser turns that text into an Effect. resolve then rewrites bare names
 * into paths under the folder. A null parse result and any read failure both surface as
 * IOException.
 */
package com.sina.weibocamera.camerakit.process.effect;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.image.core.extra.render.sticker.Sticker;
import com.weibo.image.core.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an unpacked effect: effect.json (or the given file) in its folder (a file path or an "assets://" path ending
 * with a slash), with the file names in it made into full paths.
 */
public class EffectReader {
    public static final String CONFIG_FILE = "effect.json";

    public interface Parser {
        Effect parse(String json);
    }

    public static Effect readEffect(Context context, String path, Parser parser) throws IOException {
        return readEffect(context, path, parser, CONFIG_FILE);
    }

    public static Effect readEffect(Context context, String path, Parser parser, String configFile) throws IOException {
        // Folder and file name are joined by plain concatenation, e.g. "/sdcard/fx/" +
        // "effect.json" gives "/sdcard/fx/effect.json".
        Effect effect = parser.parse(readText(context, path + configFile));
        if (effect == null) {
            throw new IOException("empty effect: " + path);
        }
        // Runs only after the null check, since resolve reads the effect's fields.
        resolve(effect, path);
        return effect;
    }

    static String readText(Context context, String file) throws IOException {
        // Assets paths go through crop and open from the app's assets. Anything else opens as a
        // plain file.
        InputStream in = BitmapUtil.Scheme.ASSETS.belongsTo(file)
                ? context.getAssets().open(BitmapUtil.Scheme.ASSETS.crop(file)) : new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once after all chunks are collected, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Turns the names in the effect into paths under the folder; the variant count follows the
     * stickers.
     */
    static void resolve(Effect effect, String path) {
        effect.audio = toPath(path, effect.audio);
        // A parser may leave stickers null. An empty list keeps the loop idle and the count at
        // zero.
        if (effect.stickers == null) {
            effect.stickers = new ArrayList<>();
        }
        for (Sticker sticker : effect.stickers) {
            for (Sticker.Component component : sticker.components) {
                List<String> frames = new ArrayList<>();
                for (String frame : component.frames) {
                    frames.add(toPath(path, frame));
                }
                component.frames = frames;
                component.sound = toPath(path, component.sound);
            }
        }
        // Overwrites any count the parser set, so three stickers always give three variants.
        effect.count = effect.stickers.size();
    }

    private static String toPath(String path, String name) {
        if (TextUtils.isEmpty(name) || name.contains("://") || name.startsWith("/")) {
            return name;
        }
        return path + name;
    }
}
