/*
 * Plain holder for camera and image metadata, read from a file's EXIF tags or filled in by hand
 * through the empty constructor.
 */
package com.sina.weibocamera.camerakit.model.entity;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class Exif {

    public String make;
    public String model;
    public String whiteBalance;
    public String focalLength;
    public String dateTime;
    public String exposureTime;
    public String aperture;
    public int iso;
    public double latitude;
    public double longitude;
    public int width;
    public int height;
    public int orientation;

    public Exif() {
    }

    /**
     * Tags absent from the file leave string fields null and integer fields 0, with orientation
     * defaulting to ORIENTATION_UNDEFINED. An IOException is printed, and every field not yet read
     * keeps its default.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Exif(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            aperture = exifInterface.getAttribute(ExifInterface.TAG_APERTURE);
            dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            float[] latLng = new float[2];
            // Coordinates are copied only when the file has a valid location; otherwise both stay
            // 0.0.
            if (exifInterface.getLatLong(latLng)) {
                latitude = latLng[0];
                longitude = latLng[1];
            }
            // TAG_IMAGE_LENGTH holds the image height.
            height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            iso = exifInterface.getAttributeInt(ExifInterface.TAG_ISO, 0);
            make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
