/*
 * Serializable holder pairing a tag's text with an empty, serializable extras object created for
 * each instance.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

import java.io.Serializable;

public class TagInfo implements Serializable
{

    public String text;

    /**
     * store any extra info;
     */
    public TagExtra extra= new TagExtra();

    public static class TagExtra implements Serializable{

    }
}
