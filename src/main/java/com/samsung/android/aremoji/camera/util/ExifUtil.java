package com.samsung.android.aremoji.camera.util;

import androidx.exifinterface.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the camera's values and the forms EXIF stores.
 */
public class ExifUtil {
    private ExifUtil() {
    }

    /** Degrees of rotation (0, 90, 180, 270) to the EXIF orientation tag; other angles are normal. */
    public static int convertToExifOrientation(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The EXIF orientation tag to degrees of rotation; unknown tags give 0. */
    public static int convertExifOrientationToMediaOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Milliseconds since the epoch to EXIF's local date and time, "yyyy:MM:dd HH:mm:ss". */
    public static String convertToExifDateFormat(long timeMillis) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(new Date(timeMillis));
    }

    /**
     * A latitude or longitude to EXIF's three rationals "degrees/1,minutes/1,seconds/1000". The
     * sign is dropped; the reference tag (N/S, E/W) carries it.
     */
    public static String convertToExifLocation(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        long seconds = Math.round((value - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }
}
