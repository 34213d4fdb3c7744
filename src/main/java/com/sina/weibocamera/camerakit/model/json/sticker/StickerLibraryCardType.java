package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a sticker library page. type "1" carries a card in type1, "2" a group of cards in
 * type2, "3" a list of categories in card.
 */
public class StickerLibraryCardType implements Serializable {
    private static final long serialVersionUID = 0L;

    private String type;
    private String name;
    private StickerLibraryCardOne type1;
    private StickerLibraryCardTwo type2;
    private List<StickerPackageStyle> card;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public StickerLibraryCardOne getType1() {
        return type1;
    }

    public StickerLibraryCardTwo getType2() {
        return type2;
    }

    public List<StickerPackageStyle> getCard() {
        return card;
    }
}
