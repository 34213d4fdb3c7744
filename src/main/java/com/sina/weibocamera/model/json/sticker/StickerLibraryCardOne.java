/*
 * Serializable holder for one sticker library card: full sticker objects in cards, integer sticker
 * ids in stickers, plus count, show count, type, id, name and author. No method derives one value
 * from another, so count is kept as given and is not checked against the size of either list.
 */
package com.sina.weibocamera.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerLibraryCardOne implements Serializable{
    private static final long serialVersionUID = 0L;

    private List<JsonSticker> cards;

    private int count;

    private String id;

    private String name;

    /**
     * Holds integer ids, whereas cards holds whole JsonSticker objects. The two lists are set
     * independently.
     */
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

    public List<Integer> getStickers() {
        return stickers;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCards(List<JsonSticker> cards) {
        this.cards = cards;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCount(int showcount) {
        this.showcount = showcount;
    }

    public void setStickers(List<Integer> stickers) {
        this.stickers = stickers;
    }

    public void setType(int type) {
        this.type = type;
    }
}
