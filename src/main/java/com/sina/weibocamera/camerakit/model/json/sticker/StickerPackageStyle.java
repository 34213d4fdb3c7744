package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;

/**
 * A sticker category of the sticker library: its id and title.
 */
public class StickerPackageStyle implements Serializable {
    private static final long serialVersionUID = 0L;

    private String cid;
    private String title;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }
}
