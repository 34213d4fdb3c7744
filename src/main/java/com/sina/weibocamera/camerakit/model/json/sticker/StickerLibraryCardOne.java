/*
 * Holds one card as the library sends it. Only showcount can be changed through the class, and
 * every other field is read-only from outside. cards holds sticker objects, while stickers holds a
 * separate list of integers.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

/**
 * A sticker library card: a named row of stickers (in cards) by one author.
 */
public class StickerLibraryCardOne implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<JsonSticker> cards;
    private int count;
    private String id;
    private String name;
    private List<Integer> stickers;
    private int type;
    private int showcount;
    private String author;

    public String getAuthor() {
        return author;
    }

    public List<JsonSticker> getCards() {
        return cards;
    }

    /**
     * Returns the stored count as is. It is not checked against the size of cards or stickers.
     */
    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShowCount() {
        return showcount;
    }

    /**
     * The setter and getter use camel case while the field is all lower case. Both still reach
     * this one field.
     */
    public void setShowCount(int showCount) {
        this.showcount = showCount;
    }

    public List<Integer> getStickers() {
        return stickers;
    }

    public int getType() {
        return type;
    }
}
