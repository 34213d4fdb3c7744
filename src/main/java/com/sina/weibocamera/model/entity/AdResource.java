/*
 * One downloadable ad asset with its URL, format and media dimensions, read from JSON.
 */
package com.sina.weibocamera.model.entity;

public class AdResource {
    public String url;
    public String format;
    public int duration;
    public int size;
    public int width;
    public int height;
}
