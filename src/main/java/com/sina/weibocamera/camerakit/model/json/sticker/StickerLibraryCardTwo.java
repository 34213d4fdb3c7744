/*
 * Serializable card holding a display name, a list of StickerLibraryCardOne entries and a
 * separately stored showCount.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerLibraryCardTwo implements Serializable {
    private static final long serialVersionUID = 0L;

    private String showname;

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    private List<StickerLibraryCardOne> data;
    private int showCount;

    public List<StickerLibraryCardOne> getData() {
        return data;
    }

    public void setData(List<StickerLibraryCardOne> data) {
        this.data = data;
    }

    /**
     * Counts the entries actually held in data, giving 0 when data is null; this number is
     * independent of showCount, which is only what setShowCount stored.
     */
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
