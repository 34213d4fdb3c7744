package com.sina.weibocamera.camerakit.model.json.magic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mirror template: a named group of mirrors shown as one filter.
 */
public class JsonTemplate implements Serializable {
    private static final long serialVersionUID = 0L;

    public int tid;
    public String name;
    public String icon_small;
    public String icon_large;
    /** "0" marks a template taken off the shelf. */
    public String status;
    public ArrayList<JsonMirror> mirrors;
}
