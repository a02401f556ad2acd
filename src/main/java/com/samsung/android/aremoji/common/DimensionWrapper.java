/*
 * Computes an extra top margin for the camera preview from the screen's aspect ratio and the
 * chosen preview ratio. getDeviceRatioType sorts the long-to-short side ratio into an integer
 * bucket. getPreviewAdditionalTopMargin then uses the pair of bucket and preview ratio as a key
 * into marginDimens, a table of dimension resource ids filled once by the static block. Any pair
 * that is not in the table gives a margin of 0.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;

import java.util.HashMap;
import java.util.Map;

public class DimensionWrapper {

    /**
     * Keys are (device ratio type, preview ratio) pairs and values are dimension resource ids;
     * entries are written only in the static initializer.
     */
    private static final Map<Pair<Integer, Integer>, Integer> marginDimens = new HashMap<>();

    // Classifies the screen ratio (long side over short side) into a device ratio type
    private static int getDeviceRatioType(Context context) {
        // The ratio is always the long side over the short side, so portrait and landscape on the
        // same screen give the same type.
        float deviceRatio;

        if (ScreenUtil.getScreenWidthPixels(context) > ScreenUtil.getScreenHeightPixels(context)) {
            deviceRatio = (float) ScreenUtil.getScreenWidthPixels(context) / ScreenUtil.getScreenHeightPixels(context);
        } else {
            deviceRatio = (float) ScreenUtil.getScreenHeightPixels(context) / ScreenUtil.getScreenWidthPixels(context);
        }

        // The 0.016 bias lets a ratio equal to or slightly under a threshold still pass it. For
        // example, 1080x2400 gives 2.2222 + 0.016 = 2.2382, which passes 2.2222223 and returns 4.
        deviceRatio += 0.016f;

        // Thresholds are tested from largest to smallest, and the first one the biased ratio
        // exceeds decides the type. For example, 1080x2340 gives 2.1667 + 0.016 = 2.1827, which
        // fails 2.2222223 but passes 2.1444445, so it returns 3.
        if (deviceRatio > 2.7777777f || deviceRatio > 2.7222223f) {
            return 8;
        } else if (deviceRatio > 2.5555556f) {
            return 7;
        } else if (deviceRatio > 2.4444444f) {
            return 6;
        } else if (deviceRatio > 2.3333333f) {
            return 5;
        } else if (deviceRatio > 2.2222223f) {
            return 4;
        } else if (deviceRatio > 2.1444445f) {
            return 3;
        } else if (deviceRatio > 2.1111112f) {
            return 2;
        } else if (deviceRatio > 2.0555556f) {
            return 1;
        } else if (deviceRatio > 1.7777778f) {
            return 0;
        } else if (deviceRatio > 1.6f) {
            return 12;
        } else if (deviceRatio > 1.4f) {
            return 9;
        } else if (deviceRatio > 1.25f) {
            return 10;
        } else if (deviceRatio > 1.2f) {
            return 11;
        } else {
            // Ratios at or below 1.2 fall through to 4, the same value as the bucket above
            // 2.2222223.
            return 4;
        }
    }

    public static int getPreviewAdditionalTopMargin(Context context, int previewRatio) {
        int topMargin;

        int deviceRatioType = getDeviceRatioType(context);

        try {
            // For a missing key, get returns null, and unboxing that null to int throws
            // NullPointerException, which the catch turns into a margin of 0. getDimension returns
            // pixels as a float, and the cast truncates toward zero.
            topMargin = (int) context.getResources().getDimension(
                    marginDimens.get(Pair.create(deviceRatioType, previewRatio)));
        } catch (NullPointerException e) {
            // Logs the pair that had no entry in the table.
            Log.d(LOG_TAG, "getPreviewAdditionalTopMargin : deviceRatioType = "
                    + deviceRatioType +", previewRatio = " + previewRatio);
            topMargin = 0;
        }

        return topMargin;
    }

    static {
        // Only these 13 pairs have a margin. Types 10 and 11, for example, define one for the
        // square preview only, so their other preview ratios get 0.
        marginDimens.put(Pair.create(12, CameraSettings.PREVIEW_RATIO_NORMAL),
                R.dimen.preview_additional_top_margin_normal_16_10);
        marginDimens.put(Pair.create(12, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_16_10);
        marginDimens.put(Pair.create(8, CameraSettings.PREVIEW_RATIO_WIDE),
                R.dimen.preview_additional_top_margin_wide_25_9);
        marginDimens.put(Pair.create(8, CameraSettings.PREVIEW_RATIO_NORMAL),
                R.dimen.preview_additional_top_margin_normal_25_9);
        marginDimens.put(Pair.create(8, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_25_9);
        marginDimens.put(Pair.create(10, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_5_4);
        marginDimens.put(Pair.create(6, CameraSettings.PREVIEW_RATIO_WIDE),
                R.dimen.preview_additional_top_margin_wide_22_9);
        marginDimens.put(Pair.create(6, CameraSettings.PREVIEW_RATIO_NORMAL),
                R.dimen.preview_additional_top_margin_normal_22_9);
        marginDimens.put(Pair.create(6, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_22_9);
        marginDimens.put(Pair.create(7, CameraSettings.PREVIEW_RATIO_WIDE),
                R.dimen.preview_additional_top_margin_wide_23_9);
        marginDimens.put(Pair.create(7, CameraSettings.PREVIEW_RATIO_NORMAL),
                R.dimen.preview_additional_top_margin_normal_23_9);
        marginDimens.put(Pair.create(7, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_23_9);
        marginDimens.put(Pair.create(11, CameraSettings.PREVIEW_RATIO_SQUARE),
                R.dimen.preview_additional_top_margin_square_6_5);
    }

    private static final String LOG_TAG = DimensionWrapper.class.getSimpleName();
}
