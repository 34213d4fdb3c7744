package com.sina.weibocamera.utils.span;

import java.io.Serializable;

public class Emotion implements Serializable {

    private static final long serialVersionUID = 0L;
    public static final int TYPE_VALUE = 1;
    public static final int TYPE_EMOJI = 2;
    public int mType;
    public int resId;
    public int unicode;
    public String chsName;
    public String chtName;
    public String enName;
    public String mEmojiDes;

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
        this.mEmojiDes = new String(Character.toChars(uni));
    }
}
