/*
 * Helpers for the capture view, which lists captured images and videos. The file holds animation
 * timing and scale constants and deletes items and reads trash state through the gallery
 * provider's call() API. It also builds spoken descriptions and count strings, opens a share
 * chooser and compares a size's ratio with the display's. The methods keep no state; GALLERY_URI
 * is the provider endpoint shared by deleteItem and isGalleryTrashOn.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CaptureViewUtil {
    public static final long DURATION_SCALE_UP_DOWN = 400L;
    public static final long DURATION_ITEM_MOVE = 400L;
    /**
     * 50 ms.
     */
    public static final long DURATION_ITEM_REMOVE = 25L * 2;
    public static final long DURATION_ITEM_ADD = 400L;
    public static final long DURATION_ITEM_SCROLL = 400L;
    /**
     * 200 ms.
     */
    public static final long START_DELAY_ITEM_ADD = 100L * 2;
    public static final float FACTOR_SELECTED_SCALE_UP = 1.15f;
    public static final float FACTOR_SELECTED_LAND_SCALE_UP = 1.1f;

    /**
     * Ratios closer than this count as equal in isGreaterThan.
     */
    public static final float ASPECT_RATIO_TOLERANCE = 0.0111f;
    private static final Uri GALLERY_URI = Uri.parse("content://com.sec.android.gallery3d.provider2");

    private CaptureViewUtil() {}

    /**
     * Sends the item's media id under DELETE_ID to the provider method deleteItemSec. The result
     * is true only when the provider reports exactly one success; a null bundle gives false, and
     * missing count keys read as 0.
     */
    public static boolean deleteItem(Context context, CaptureViewItem item) {
        Log.d("CaptureViewUtil", "deleteItem");
        Bundle param = new Bundle();
        param.putLong("DELETE_ID", item.getMediaId());

        Bundle resultBundle = context.getContentResolver().call(GALLERY_URI, "deleteItemSec", null, param);
        if (resultBundle == null) {
            Log.e("CaptureViewUtil", "deleteItem : result is null");
            return false;
        }

        int successCount = resultBundle.getInt("DELETE_SUCCESS_COUNT");
        int failCount = resultBundle.getInt("DELETE_FAIL_COUNT");
        Log.i("CaptureViewUtil", "deleteItem result, successCount : " + successCount +
                ", failCount : " + failCount + ", mediaId :" + item.getMediaId());
        return successCount == 1;
    }

    public static CharSequence getCaptureViewItemTTS(CaptureViewItem captureViewItem) {
        // A new formatter is built on each call with the default locale; it uses a 12-hour clock
        // with an AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm a");

        StringBuilder contentDescriptionBuilder = new StringBuilder();
        contentDescriptionBuilder.append(format.format(captureViewItem.getDateTime()));
        contentDescriptionBuilder.append(", ");
        contentDescriptionBuilder.append(captureViewItem.getMimeType());
        if (!captureViewItem.isImage()) {
            // The millisecond duration is split into hh:mm:ss; for example, 3725000 ms gives 1 h,
            // 62 min mod 60 = 2, and 3725 s mod 60 = 5, which prints as 01:02:05.
            int duration = captureViewItem.getDuration();
            contentDescriptionBuilder.append(", ");
            contentDescriptionBuilder.append(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)));
        }
        // The StringBuilder itself is returned as the CharSequence.
        return contentDescriptionBuilder;
    }

    /**
     * The branches are tested in order: images only, videos only, images with exactly one video,
     * one image with several videos, then both counts. So 1 image and 1 video takes the third
     * branch, and 0 and 0 reaches the final string.
     */
    public static String getItemCountString(Context context, int imageCount, int videoCount) {
        if (imageCount >= 1 && videoCount == 0) {
            return context.getResources().getQuantityString(R.plurals.capture_view_image_item_count, imageCount, imageCount);
        } else if (imageCount == 0 && videoCount >= 1) {
            return context.getResources().getQuantityString(R.plurals.capture_view_video_item_count, videoCount, videoCount);
        } else if (imageCount >= 1 && videoCount == 1) {
            return context.getResources().getQuantityString(R.plurals.capture_view_image_one_video_item_count, imageCount, imageCount);
        } else if (imageCount == 1 && videoCount >= 1) {
            return context.getResources().getQuantityString(R.plurals.capture_view_video_one_image_item_count, videoCount, videoCount);
        } else {
            return context.getResources().getString(R.string.capture_view_image_video_items_count, imageCount, videoCount);
        }
    }

    public static Point getViewAbsoluteCords(View view) {
        int[] position = new int[2];
        // The coordinates are relative to the view's window, not the whole screen.
        view.getLocationInWindow(position);

        int x = position[0];
        int y = position[1];
        return new Point(x, y);
    }

    /**
     * @param context context
     * @return true if the gallery trash feature is enabled, false otherwise
     */
    public static boolean isGalleryTrashOn(Context context) {
        // First checks that the gallery activity exists; NameNotFoundException or
        // IllegalArgumentException gives false. It then asks the provider for getTrashInfo, and a
        // null bundle or a missing TRASH_ON key also yields false.
        try {
            context.getPackageManager().getActivityInfo(
                    new ComponentName(Constants.PACKAGE_NAME_GALLERY3D, Constants.ACTIVITY_CLASS_NAME_GALLERY3D),
                    PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA));
            Bundle trashInfo = context.getContentResolver().call(GALLERY_URI, "getTrashInfo", null, null);
            if (trashInfo != null) {
                return trashInfo.getBoolean("TRASH_ON");
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Log.w("CaptureViewUtil", e.toString());
            return false;
        }
        return false;
    }

    public static void midPointOfEvent(PointF p, MotionEvent event) {
        // The midpoint is written only for exactly two pointers; with any other count, p keeps its
        // previous value.
        if (event.getPointerCount() == 2) {
            p.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        }
    }

    public static void showShareViaDialog(Context context, CaptureViewItem captureViewItem) {
        if (context == null) {
            Log.e("CaptureViewUtil", "Activity context is null");
            return;
        }
        Log.d("CaptureViewUtil", "showShareViaDialog. uri : " + captureViewItem.getUri() + " , mimeType : "
                + captureViewItem.getMimeType());

        // Shares the item's URI through a chooser with a null title. The read-permission flag lets
        // the chosen app open the content URI. A null context only logs, but a null item throws.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(captureViewItem.getMimeType());
        sendIntent.putExtra(Intent.EXTRA_STREAM, captureViewItem.getUri());
        sendIntent.putExtra("theme", 2);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(sendIntent, null));
    }

    public static boolean isNotGreaterThan(Size size, float displayWidthHeightRatio) {
        return !isGreaterThan(size, displayWidthHeightRatio);
    }

    public static boolean isGreaterThan(Size size, float displayWidthHeightRatio) {
        // The ratio here is height over width. Example: 1080x2400 gives 2.222 against a display
        // value of 2.0, so the result is true; 1080x1920 gives 1.778, so it is false. A difference
        // under 0.0111 returns false, which makes isNotGreaterThan true.
        float sizeWidthHeightRatio = (float)size.getHeight() / size.getWidth();
        float diff = Math.abs(sizeWidthHeightRatio - displayWidthHeightRatio);
        boolean isDisplayAndSizeRatioEqualLike =
                (diff < ASPECT_RATIO_TOLERANCE);
        if (isDisplayAndSizeRatioEqualLike) return false;
        return sizeWidthHeightRatio > displayWidthHeightRatio;
    }

    public static float getFactorSelectedScaleUp(Context context) {
        // Landscape devices scale the selected item up by 1.1, others by 1.15.
        boolean isLandDevice = ScreenUtil.isDeviceLandscape(context);
        if (isLandDevice) return FACTOR_SELECTED_LAND_SCALE_UP;
        return FACTOR_SELECTED_SCALE_UP;
    }
}
