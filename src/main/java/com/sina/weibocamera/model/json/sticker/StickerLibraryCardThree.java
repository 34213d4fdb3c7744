/*
 * Holds a card that groups sticker package styles, with an int id, a name, a show count and a
 * string type. Unlike StickerLibraryCardOne, its count is not stored but is taken from the size of
 * the card list.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;

import java.io.Serializable;
import java.util.List;

public class StickerLibraryCardThree implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<StickerPackageStyle> card;

    private int id;

    private String name;

    private int showCount;

    private String type;


    public List<StickerPackageStyle> getCard() {
        return card;
    }

    /**
     * Size of card, or 0 when the list is null, so a card holding three styles reports 3.
     */
    public int getCount() {
        return  card != null ? card.size() : 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getType() {
        return type;
    }

    public void setCard(List<StickerPackageStyle> card) {
        this.card = card;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setType(String type) {
        this.type = type;
    }
}
