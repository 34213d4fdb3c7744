/*
 * Serializable music tag with a string id, a name, a cover and a default cover value.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import java.io.Serializable;

public class JsonMusicTag implements Serializable {
    private static final long serialVersionUID = 42L;
    public String id;
    public String name;
    public String cover;
    public String cover_default;
}
