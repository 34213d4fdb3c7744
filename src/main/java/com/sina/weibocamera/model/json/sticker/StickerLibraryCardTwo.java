/*
 * Groups several StickerLibraryCardOne entries under a display name and a show count. getCount
 * derives the entry count from the data list.
 */
package com.sina.weibocamera.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerLibraryCardTwo implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<StickerLibraryCardOne> data;
    private int showCount;
    private String showname;

    /**
     * Returns 0 instead of failing when data is null. The result is independent of showCount,
     * which is stored as given.
     */
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public List<StickerLibraryCardOne> getData() {
        return data;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getShowname() {
        return showname;
    }

    public void setData(List<StickerLibraryCardOne> data) {
        this.data = data;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }
}
