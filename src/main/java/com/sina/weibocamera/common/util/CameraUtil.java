/*
 * Helpers that read and fill android.hardware.Camera parameters and work out rotations. They check
 * for 720p or 1080p preview support, copy a Location into the GPS fields of captured photos, and
 * turn display and sensor orientation into preview rotation. getDisplayRotationDegrees produces
 * the degrees that getCameraDisplayOrientation takes. stabilizeOrientation snaps raw device angles
 * to multiples of 90, holding the last value for small changes.
 */
package com.sina.weibocamera.common.util;

import android.app.Activity;
import android.hardware.Camera;
import android.location.Location;
import android.view.Surface;

import java.util.List;

public class CameraUtil {
    /**
     * True when the current preview size is already 1280x720 or the supported list contains it. A
     * null supported list after a failed current-size check gives false. supports1080p follows the
     * same steps for 1920x1080.
     */
    public static boolean supports720p(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        if (size.width == 1280 && size.height == 720) {
            return true;
        }

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) return false;

        for (Camera.Size s : sizes) {
            if (s.width == 1280 && s.height == 720) {
                return true;
            }
        }

        return false;
    }

    public static boolean supports1080p(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        if (size.width == 1920 && size.height == 1080) {
            return true;
        }
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) return false;

        for (Camera.Size s : sizes) {
            if (s.width == 1920 && s.height == 1080) {
                return true;
            }
        }

        return false;
    }

    public static void writeGpsData(Camera.Parameters parameters, Location gpsLocation) {
        // Old GPS fields are cleared first so nothing from an earlier location lingers. The
        // timestamp is then set to now in seconds, and replaced below by the fix time when one
        // exists.
        parameters.removeGpsData();
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);

        if (gpsLocation != null) {
            double lat = gpsLocation.getLatitude();
            double lon = gpsLocation.getLongitude();
            // A location at exactly 0,0 counts as no fix, and only the current-time timestamp is
            // written.
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

            if (hasLatLon) {
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                parameters.setGpsProcessingMethod(gpsLocation.getProvider().toUpperCase());
                if (gpsLocation.hasAltitude()) {
                    parameters.setGpsAltitude(gpsLocation.getAltitude());
                } else {
                    // for NETWORK_PROVIDER location provider, we may have
                    // no altitude information, but the driver needs it, so
                    // we fake one.
                    parameters.setGpsAltitude(0);
                }
                if (gpsLocation.getTime() != 0) {
                    // Location.getTime() is UTC in milliseconds.
                    // gps-timestamp is UTC in seconds.
                    long utcTimeSeconds = gpsLocation.getTime() / 1000;
                    // Integer division drops the milliseconds, so a getTime() of 5,500 ms becomes
                    // 5 s.
                    parameters.setGpsTimestamp(utcTimeSeconds);
                }
            }
        }
    }

    public static int getDisplayRotationDegrees(Activity activity) {
        int degrees;

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        return degrees;
    }

    /**
     * Combines the sensor mounting angle with the display rotation in degrees. A front camera with
     * orientation 270 and display 90 gives (270+90)%360 = 0, mirrored to (360-0)%360 = 0. A back
     * camera with orientation 90 and display 270 gives (90-270+360)%360 = 180; the +360 keeps the
     * remainder non-negative.
     */
    public static int getCameraDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Keeps the previous snapped angle until the new reading is at least 50 degrees away on the
     * circle, then rounds to the nearest multiple of 90. With last 0, a reading of 40 stays 0. A
     * reading of 350 also stays 0, because min(350, 10) is 10. A reading of 60 becomes
     * (60+45)/90*90 = 90. With no previous value, 330 becomes 375/90*90 % 360 = 0.
     */
    public static int stabilizeOrientation(int orientation, int lastOrientation) {
        // -1 means there is no previous orientation yet
        boolean changeOrientation = true;
        if (lastOrientation != -1) {
            int diff = Math.abs(orientation - lastOrientation);
            if (Math.min(diff, 360 - diff) < 50) {
                changeOrientation = false;
            }
        }

        return changeOrientation ? ((orientation + 45) / 90 * 90) % 360 : lastOrientation;
    }
}
