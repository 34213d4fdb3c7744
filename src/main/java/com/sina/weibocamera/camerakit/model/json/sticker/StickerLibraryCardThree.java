/*
 * Holds a list of categories with a name and a show count, and all three can be set. Unlike the
 * other fields, the count is never stored.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

/**
 * A sticker library card listing categories; its count is the number of categories.
 */
public class StickerLibraryCardThree implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<StickerPackageStyle> card;
    private String name;
    private int showcount;

    public List<StickerPackageStyle> getCard() {
        return card;
    }

    public int getCount() {
        // Measured from card on every call, so it follows setCard at once. A null list gives 0
        // instead of throwing, and three categories give 3.
        return card != null ? card.size() : 0;
    }

    public String getName() {
        return name;
    }

    public void setCard(List<StickerPackageStyle> card) {
        this.card = card;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowCount() {
        return showcount;
    }

    public void setShowCount(int showCount) {
        this.showcount = showCount;
    }
}
