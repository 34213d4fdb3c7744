/*
 * Serializable topic with an id, name, link, total count, summary and the sticker effects attached
 * to it.
 */
package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {
    private static final long serialVersionUID = 0L;
    public int tid;
    public String name;
    public String url;
    public int total;
    public String summary;
    public List<JsonEffect> stickers;
}
