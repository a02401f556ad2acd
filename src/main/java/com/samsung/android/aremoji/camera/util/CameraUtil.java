/*
 * Static helpers for the camera screen. They compare aspect ratios with a tolerance, read a file
 * into a ByteBuffer and pick a thumbnail size that matches the picture. They also query platform
 * state: Google Play services, the media scanner, TalkBack, one-hand mode and the touch dead zone.
 * writeImageDataToRequestedUri first asks FileUtil to create the target's parent directory, then
 * writes through the content resolver. The methods share no state beyond TAG and the tolerance
 * constant.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.Window;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.tsp.SemTspStateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraUtil {
    private static final String TAG = "CameraUtil";

    public static final double ASPECT_RATIO_TOLERANCE = 0.02;

    public static int compareAspectRatio(float targetAspectRatio, float referenceAspectRatio) {
        float step = Math.abs(targetAspectRatio - referenceAspectRatio);
        // Ratios closer than 0.02 count as equal. For example, 1.333 against 1.35 differs by 0.017
        // and gives 0, while 1.333 against 1.777 falls through to Float.compare and gives a
        // negative result.
        return (step < ASPECT_RATIO_TOLERANCE) ? 0 : Float.compare(targetAspectRatio, referenceAspectRatio);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns a buffer at position 0 whose
     * limit is the file length. Any IOException, including a missing file, is logged and rethrown
     * as a RuntimeException that carries no cause.
     */
    public static ByteBuffer convertFileToByteBuffer(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int readNum;
            while ((readNum = fis.read(buf)) != -1) {
                bos.write(buf, 0, readNum);
            }
            return ByteBuffer.wrap(bos.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "imageFileToByteArray - IOException occurred : " + e.getMessage());
            throw new RuntimeException();
        }
    }

    /**
     * Chooses the size whose width/height ratio is within 0.03 of the picture's ratio and whose
     * width is closest to the picture's. Example: picture 4000x3000 (1.333) with sizes 320x240,
     * 512x288 and 640x480; 512x288 (1.777) is skipped, the width gaps are 3680 and 3360, so
     * 640x480 wins. If nothing matches, index stays 0 and the first size is returned; an empty
     * list makes sizes.get(0) throw.
     */
    public static Size findThumbnailSize(List<Size> sizes, Size pictureSize) {
        if (sizes == null) {
            return null;
        }
        Size thumbnailSize;
        double aspectRatioMinimum = 0.03;
        double aspectRatio = pictureSize.getWidth() / (double) pictureSize.getHeight();
        int index = 0;
        // A candidate is taken only if its width gap is below this starting value.
        int minDiff = 100000;
        for (Size size : sizes) {
            double aspectRatioOfSize = size.getWidth() / (double) size.getHeight();
            // A zero height yields an infinite or NaN ratio, so that size is skipped.
            if (Double.isNaN(aspectRatioOfSize) || Double.isInfinite(aspectRatioOfSize)) {
                continue;
            }
            if (Math.abs(aspectRatioOfSize - aspectRatio) > aspectRatioMinimum) {
                continue;
            }
            int diff = Math.abs(size.getWidth() - pictureSize.getWidth());
            if (minDiff > diff) {
                // indexOf returns the first equal element, so duplicate sizes resolve to their
                // first position.
                index = sizes.indexOf(size);
                minDiff = diff;
            }
        }
        thumbnailSize = sizes.get(index);
        Log.v(TAG, "findThumbnailSize: " + thumbnailSize.toString());
        return thumbnailSize;
    }

    public static boolean isGooglePlayServicesEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", PackageManager.ApplicationInfoFlags.of(0)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Google Play services is not found");
            return false;
        }
    }

    /**
     * Returns true only when the scanner query yields exactly one row and that row names the
     * external or internal volume. The cursor is closed in finally even if reading it throws.
     */
    public static boolean isMediaScannerScanning(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(), new String[]{"volume"}, null, null, null);
        boolean result = false;
        try {
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                String volumeName = cursor.getString(0);
                result = MediaStore.VOLUME_EXTERNAL.equals(volumeName) || MediaStore.VOLUME_INTERNAL.equals(volumeName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, "MediaScanning..." + result);
        return result;
    }

    public static boolean isSamsungTalkBackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String enabledServicesSetting = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return false;
        }
        // Case-insensitive search of the enabled-services list for either TalkBack service name
        // anywhere in the string; the unescaped dots in the patterns match any character.
        return enabledServicesSetting.matches("(?i).*com.samsung.android.app.talkback.TalkBackService.*")
                || enabledServicesSetting.matches("(?i).*com.google.android.marvin.talkback.TalkBackService.*");
    }

    public static void setDeadZone(Window window) {
        String sTspVersion = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_TSP_STATE_MANAGER");
        // The dead zone is applied only when the floating-feature string contains "deadzone_v2".
        // Otherwise the window is left unchanged.
        if (sTspVersion != null && sTspVersion.contains("deadzone_v2")) {
            Bundle specs = new Bundle();
            specs.putString("deadzone_v2", "0.69%,3.61%,5.07%,3.61%");
            SemTspStateManager.setDeadZone(window.getDecorView(), specs);
        }
    }

    public static boolean writeImageDataToRequestedUri(Context context, Uri uri, byte[] data) {
        // A false result from makeDirectory, which also covers a directory that already exists, is
        // only logged; the write is attempted either way.
        boolean isMade = FileUtil.makeDirectory(FileUtil.getDirectoryPath(context, uri));

        if (!isMade) {
            Log.e(TAG, "startAttachActivity : failed to make directory");
        }
        // An IOException is logged and returns false. With null data the stream is opened but
        // nothing is written.
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            if (data != null && outputStream != null) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write image : " + e);
            return false;
        }
        return true;
    }

    public static boolean isOneHandMode(Context context) {
        // A nonzero "any_screen_running" system setting means one-hand mode; a missing setting
        // reads as 0, so the result is false.
        return (android.provider.Settings.System.getInt(context.getContentResolver(), "any_screen_running", 0) != 0);
    }
}
