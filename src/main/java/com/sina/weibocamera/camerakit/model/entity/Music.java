package com.sina.weibocamera.camerakit.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A track from the music library: its id, title, artists, cover, stream url and length in seconds.
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public List<String> artist;
    public String photo;
    public String url;
    public int duration;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Music && id != null && id.equals(((Music) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
