/*
 * Reads a photo's EXIF metadata from a file path into public fields using Android's ExifInterface.
 * All reading happens in the path constructor; the no-argument constructor leaves every field at
 * its default.
 */
package com.sina.weibocamera.model.json;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class Exif {

    private final static String TAG = "CameraExif";

    /**
     * The lens aperture.
     */
    public String aperture;

    /**
     * The date/time when the original image.
     */
    public String dateTime;

    /**
     * The duration of the exposure.
     */
    public String exposureTime;

    /**
     * The actual focal length of the lens, in mm. Conversion is not necessary.
     */
    public String focalLength;

    /**
     * 纬度
     */
    public double latitude;

    /**
     * 经度
     */
    public double longitude;

    public int height;

    public int width;

    public int iso;

    public String make;

    public String model;

    public int orientation;

    public String whiteBalance;

    public Exif() {}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Exif(String imagePath) {

        // If the file cannot be read, the stack trace is printed and the fields not yet filled
        // keep their defaults: null strings and 0 numbers.
        try {

            // ExifInterface parses the file here; each getAttribute below reads the parsed tags
            // and returns null for an absent string tag.
            ExifInterface exifInterface = new ExifInterface(imagePath);

            aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);

            dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

            exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);

            focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);

            float[] latlong = new float[2];

            // getLatLong returns false when the image has no GPS data, leaving latitude and
            // longitude at 0.0.
            if (exifInterface.getLatLong(latlong)) {

                latitude = latlong[0];
                longitude = latlong[1];
            }
            // Missing integer tags fall back to 0; orientation instead falls back to
            // ORIENTATION_UNDEFINED.
            height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            iso = exifInterface.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }
}
