/*
 * Serializable downloadable effect keyed by a numeric id, with a type string, a category, icon and
 * zip URLs and a failed-download flag. Equality and hashing use only the id, and hasCached looks
 * for the downloaded zip on disk.
 */
package com.sina.weibocamera.camerakit.model.json.effect;

import com.sina.weibocamera.common.util.BitmapUtils2;

import java.io.File;
import java.io.Serializable;

/**
 * 动态特效
 */
public class JsonEffect implements Serializable {
    public static final String MUSIC_EFFECT = "2";
    public static final String NO_MUSIC_EFFECT = "1";
    public static final String OLD_STICKER = "0";


    public static final int NORMAL_CATEGORY = 0;
    public static final int ACTION_CATEGORY = 1;
    public static final int D3_CATEGORY = 2;

    public static final int THRESHOLD_ID = 1000000;

    public long id;
    public String name;
    //ID的类型
    public String type = OLD_STICKER;

    public String icon_url;
    public String zip_url;
    public String zip_md5;
    public String topic;

    public String tag;

    public int category = NORMAL_CATEGORY;

    public boolean downFailed;

    @Override
    public boolean equals(Object o) {
        // Effects with the same id are equal even when every other field differs, so collections
        // treat them as duplicates.
        return this == o || o instanceof JsonEffect && id == ((JsonEffect) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, which stays consistent with
        // the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    private static final long serialVersionUID = 0L;


    public boolean hasCached(){
        // 24: sticker cache directory
        File file = new File(BitmapUtils2.getDir(24), id + ".zip");
        // Counts as cached only when <id>.zip exists as a regular file with non-zero length; an
        // empty file does not count.
        return file.exists() && file.isFile() && file.length() > 0;
    }

}
