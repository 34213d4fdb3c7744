/*
 * Adds a template to the JsonMirror fields and makes the class Serializable.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

public class JsonMirrorDetail extends JsonMirror implements Serializable {
    private static final long serialVersionUID = 0;
    public JsonTemplate template;
}
