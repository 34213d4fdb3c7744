/*
 * Persisted emotion record, stored through ORMLite field annotations. It maps an image resource
 * either to named text (TYPE_VALUE) or to a Unicode code point (TYPE_EMOJI).
 */
package com.sina.weibocamera.utils.span;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Emotion implements Serializable {

    private static final long serialVersionUID = 0L;
    public static final int TYPE_VALUE = 1;
    public static final int TYPE_EMOJI = 2;
    @DatabaseField
    public int mType;
    @DatabaseField
    public int resId;
    @DatabaseField
    public int unicode;
    @DatabaseField
    public String chsName;
    @DatabaseField
    public String chtName;
    @DatabaseField
    public String enName;
    @DatabaseField
    public String mEmojiDes;

    /**
     * Database key generated on insert, so new instances leave it unset.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public Emotion() {
    }

    public Emotion(int resId) {
        this.resId = resId;
    }

    public Emotion(String chs, String cht, String en, int resId) {
        this.resId = resId;
        this.chsName = chs;
        this.chtName = cht;
        this.enName = en;
        this.mType = TYPE_VALUE;

    }

    public Emotion(int uni, int resId) {
        this.unicode = uni;
        this.resId = resId;
        this.mType = TYPE_EMOJI;
        // Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
        // that, so the description may be two chars long.
        this.mEmojiDes = new String(Character.toChars(uni));
    }
}
