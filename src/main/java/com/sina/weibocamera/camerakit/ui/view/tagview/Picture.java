/*
 * Serializable holder of a picture's file, title, description, tag points, stickers and mode, all
 * kept as strings.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

import java.io.Serializable;

/**
 * picture
 */
public class Picture implements Serializable {

    private static final long serialVersionUID = 0;

    /**
     * This field starts as an empty instance, so it is never null unless reassigned; it holds
     * latitude, longitude, model and make strings.
     */
    public ExitInfo exif_info = new ExitInfo();
    public String file;
    public String title;
    public String desc;
    public String tag_points;
    public String stickers;
    public String mode;

    public static class ExitInfo implements Serializable {

        private static final long serialVersionUID = -6127390378128320871L;

        public String latitude;
        public String longitude;
        public String model;
        public String make;
    }
}
