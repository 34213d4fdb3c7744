/*
 * Plain holder for a resource's thumbnail, url, format, width, height, duration and size.
 */
package com.sina.weibocamera.model.entity;

public class Resource {
    public String thumbnail;
    public String url;
    public String format;
    public int width;
    public int height;
    public int duration;
    public int size;
}
