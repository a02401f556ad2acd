package com.samsung.android.aremoji.home.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.feature.SemFloatingFeature;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Common utility functions class is implemented
 */
public class HomeUtil {
    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = "HomeUtil";

    /**
     * Permission requested by Galaxy Wearable plugin packages.
     */
    private static final String PERMISSION_GALAXY_WEARABLE_PLUGIN =
            Constants.PERMISSION_GALAXY_WEARABLE_PLUGIN;

    /**
     * Only static helpers; never instantiated.
     */
    private HomeUtil() {
    }

    /**
     * This method is for getting the Samsung Cloud UI name based on the feature.
     *
     * @return Resource ID of Samsung Cloud
     */
    public static int getSamsungCloudStringId() {
        // Feature flag is fixed at build time, so callers always get the same resource for the
        // life of the process.
        if (Feature.REPLACE_SAMSUNG_CLOUD_AS_SAMSUNG_ACCOUNT) {
            return R.string.samsung_account;
        } else {
            return R.string.samsung_cloud;
        }
    }

    /**
     * This method is for converting TypedArray to Integer ArrayList
     *
     * @param context The context
     * @param id      The id
     * @return Integer ArrayList
     */
    public static ArrayList<Integer> convertTypedArrayToIntegerArrayList(Context context, int id) {
        // Entries that are not resource references come back as -1, so callers must be ready for
        // -1 in the list.
        TypedArray typedArray = context.getResources().obtainTypedArray(id);
        int typedArrayLength = typedArray.length();
        ArrayList<Integer> arrayList = new ArrayList<>(typedArrayLength);
        for (int i = 0; i < typedArrayLength; i++) {
            arrayList.add(typedArray.getResourceId(i, -1));
        }
        // Recycled after all reads; the typed array must not be touched past this point.
        typedArray.recycle();
        return arrayList;
    }

    /**
     * Extend the touch area of a button according to the specified tolerance on all edges
     *
     * @param button    The button to extend touch area
     * @param tolerance The points for extending touch area
     */
    public static void increaseTouchArea(final View button, final int tolerance) {
        // A view that is not yet attached has no parent, and then the call only logs.
        final View parent = (View) button.getParent();
        if (parent == null) {
            android.util.Log.w(HomeUtil.TAG, "The parent for the button is null: can't expand the touch area.");
        } else {
            // Posted so the hit rect is read after the parent's pending layout; before layout it
            // would be all zeros. A parent keeps one TouchDelegate, so this replaces any delegate
            // set earlier for a sibling.
            parent.post(() -> HomeUtil.expandTouchArea(button, tolerance, parent));
        }
    }

    /**
     * Implementation of {@link HomeUtil#increaseTouchArea(View, int)}
     *
     * @param button    The button to extend touch area.
     * @param tolerance The points for extending touch area
     * @param parent    The parent view of the button
     */
    private static void expandTouchArea(View button, int tolerance, View parent) {
        Rect rect = new Rect();
        button.getHitRect(rect);
        // Tolerance is in pixels of the parent's coordinates. For example, a 100x40 hit rect with
        // tolerance 10 becomes 120x60.
        rect.left -= tolerance;
        rect.right += tolerance;
        rect.top -= tolerance;
        rect.bottom += tolerance;
        parent.setTouchDelegate(new TouchDelegate(rect, button));
    }

    /**
     * Extend the touch area of a button according to the specified tolerance on each edge
     *
     * @param button     The button to extend touch area
     * @param toleranceY The points for extending touch area vertically
     * @param toleranceX The points for extending touch area horizontally
     */
    public static void increaseTouchArea(final View button, final int toleranceY, final int toleranceX) {
        final View parent = (View) button.getParent();
        if (parent == null) {
            android.util.Log.w(HomeUtil.TAG, "The parent for the button is null: can't expand the touch area.");
        } else {
            // The public method takes (Y, X) but the helper takes (X, Y); the lambda swaps them on
            // purpose.
            parent.post(() -> HomeUtil.expandTouchAreaXY(button, toleranceX, toleranceY, parent));
        }
    }

    /**
     * Implementation of {@link HomeUtil#increaseTouchArea(View, int, int)}
     *
     * @param button     The button to extend touch area.
     * @param toleranceX The points for extending touch area horizontally
     * @param toleranceY The points for extending touch area vertically
     * @param parent     The parent view of the button
     */
    private static void expandTouchAreaXY(View button, int toleranceX, int toleranceY, View parent) {
        Rect rect = new Rect();
        button.getHitRect(rect);
        rect.left -= toleranceX;
        rect.right += toleranceX;
        rect.top -= toleranceY;
        rect.bottom += toleranceY;
        parent.setTouchDelegate(new TouchDelegate(rect, button));
    }

    /**
     * Decrease the touch area of a button according to the specified tolerance on all edges
     *
     * @param button    The button to decrease touch area
     * @param tolerance The points for decreasing touch area
     */
    public static void decreaseTouchArea(final View button, final int tolerance) {
        final View parent = (View) button.getParent();
        if (parent == null) {
            android.util.Log.w(HomeUtil.TAG, "The parent for the button is null: can't expand the touch area.");
        } else {
            // Same posting and single-delegate rule as increaseTouchArea.
            parent.post(() -> shrinkTouchArea(button, tolerance, parent));
        }
    }

    /**
     * Check myEmoji count and if it's full, return false with message.
     *
     * @param context   The context
     * @param showToast true if showing a message using toast. Otherwise, false.
     * @return true : When myEmoji can be created. false : When myEmoji cannot be created. (ie: full count of myEmoji)
     */
    public static boolean checkMyEmojiCountToCreateMoreAndShowMessage(Context context, boolean showToast) {
        // Check if My emoji count has reached 20
        int myEmojiCount = SharedPreferencesHelper.loadPreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT, 0);
        // The same limit appears in the dialog title below. A count never saved reads as 0.
        if (myEmojiCount < Constants.MY_EMOJI_MAX_COUNT) {
            return true;
        }

        Log.w(TAG, "checkMyEmojiCountToCreateMoreAndShowMessage : Too many my emojis are created. Can not create my emoji anymore.");
        String myEmoji = context.getResources().getString(R.string.sticker_category_my_emoji);
        String title = context.getResources().getString(R.string.cannot_create_my_emoji_popup_title, Constants.MY_EMOJI_MAX_COUNT, myEmoji);
        String message = context.getResources().getString(R.string.cannot_create_my_emoji_popup, myEmoji, myEmoji);
        // The toast carries only the message; the dialog shows title and message with an OK button
        // and no listeners.
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog alertDialog = HomeUtil.createAlertDialog(context, title, message, null /* positiveListener */,
                    null /* negativeListener */);
            alertDialog.show();
        }

        // False tells the caller not to start creation.
        return false;
    }

    /**
     * Get the language string
     *
     * @param context The context
     * @return The language string
     */
    public static String getLanguage(Context context) {
        try {
            // Returns only the language code of the first configured locale, for example "ko"
            // without region.
            return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } catch (Exception e) {
            android.util.Log.e(HomeUtil.TAG, "getLanguage failed e=" + e.getMessage());
            // Any failure falls back to English.
            return "en";
        }
    }

    /**
     * This helper method is added on behalf of {@link HomeUtil#decreaseTouchArea(View, int)}
     *
     * @param button    The button to reduce the touch area
     * @param tolerance The points for decreasing the touch area
     * @param parent    The parent of the button used to set a touch delegate
     */
    private static void shrinkTouchArea(View button, int tolerance, View parent) {
        Rect rect = new Rect();
        button.getHitRect(rect);
        // A tolerance of at least half the width or height leaves an empty rectangle, and the
        // delegate then matches no touches.
        rect.left += tolerance;
        rect.right -= tolerance;
        rect.top += tolerance;
        rect.bottom -= tolerance;
        parent.setTouchDelegate(new TouchDelegate(rect, button));
    }

    /**
     * Checks whether the current time is before the particular time plus the given number of days.
     *
     * @param particularTime  particular time in String format
     * @param numberOfDaysAgo number of days ago
     * @return True if now is before the particular time plus the given days. Otherwise, false.
     */
    public static boolean isAfterFromNow(String particularTime, int numberOfDaysAgo) {
        // Both times are local with no zone, so a change of time zone shifts the result.
        LocalDateTime now = LocalDateTime.now();
        // Input must be ISO local date-time such as yyyy-MM-ddTHH:mm:ss; other text throws
        // DateTimeParseException, which is not caught here.
        LocalDateTime start = LocalDateTime.parse(particularTime, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        // True only while now is strictly before start plus the days, for example with 7 days
        // until exactly one week after start.
        return now.isBefore(start.plusDays(numberOfDaysAgo));
    }

    /**
     * Compares local date time
     *
     * @param dateTime1 The first date time in String format
     * @param dateTime2 The second date time in String format
     * @return True if the first date time is before the second date time. Otherwise, false.
     */
    public static boolean compareLocalDateTime(String dateTime1, String dateTime2) {
        LocalDateTime eventLocalDateTime = LocalDateTime.parse(dateTime1, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        LocalDateTime now = LocalDateTime.parse(dateTime2, DateTimeFormatter.ISO_LOCAL_DATE_TIME);

        // Equal times give false.
        return eventLocalDateTime.isBefore(now);
    }

    /**
     * Check if the given package requests the Wearable Plugin Permission
     * (com.samsung.android.app.watchmanager.permission.GALAXY_WEARABLE_PLUGIN).
     *
     * @param context      The context
     * @param packageInfo  The package info
     * @return True if the package requests the permission. Otherwise, false.
     */
    private static boolean hasWearablePluginPermission(Context context, PackageInfo packageInfo) {
        Log.i(TAG, "checkInstalledWearablePluginPermission : " + packageInfo.packageName);
        try {
            // Queried again with GET_PERMISSIONS because the caller's list was loaded with no
            // flags, which leaves requestedPermissions null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (int j = 0; j < pi.requestedPermissions.length; j++) {
                    // The permission name is compared case-insensitively.
                    if (HomeUtil.PERMISSION_GALAXY_WEARABLE_PLUGIN.equalsIgnoreCase(pi.requestedPermissions[j])) {
                        android.util.Log.i(HomeUtil.TAG, "checkInstalledWearablePluginPermission : PERMISSION_GALAXY_WEARABLE_PLUGIN , package name : " + packageInfo.packageName);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a package removed mid-scan, counts as not requesting the
            // permission.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether an installed watch manager app has a high enough version.
     *
     * @param context The context
     * @return {@code true} if watchmanager or watchmanager2 meets its minimum version, otherwise {@code false}
     */
    private static boolean isWatchManagerVersionSupported(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("com.samsung.android.app.watchmanager", PackageManager.PackageInfoFlags.of(0));
            // Either watch manager package is enough; each has its own minimum version code, and a
            // missing one only logs and falls through to the next.
            if (packageInfo.getLongVersionCode() >= 2121060000L) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(HomeUtil.TAG, "Package is not found : com.samsung.android.app.watchmanager");
        }

        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("com.samsung.android.app.watchmanager2", PackageManager.PackageInfoFlags.of(0));
            if (packageInfo.getLongVersionCode() >= 121060000L) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(HomeUtil.TAG, "Package is not found : com.samsung.android.app.watchmanager2");
        }
        return false;
    }

    /**
     * Check if synced watchface is supported.
     *
     * @return {@code true} if watch face is supported, otherwise {@code false}
     */
    public static boolean isWatchFaceSupported(Context context) {
        /*
         * 1. Check the watch manager version.
         * 2. Among installed packages, find one that requests the wearable plugin permission or uses
         *    the `com.samsung.accessory.wmanager` shared user id.
         * 3. Make sure that its `watchface-support-type` metadata contains "AREmojiStudio".
         */

        if (HomeUtil.isWatchManagerVersionSupported(context)) {
            // Costs one or two extra package manager queries per installed package, so this call
            // scales with the number of installed apps.
            List<PackageInfo> packageInfoList =
                    context.getPackageManager().getInstalledPackages(PackageManager.PackageInfoFlags.of(0));
            for (PackageInfo packageInfo : packageInfoList) {
                // A package qualifies either by requesting the plugin permission or by sharing the
                // wearable manager user id; packages without application info are skipped.
                if ((HomeUtil.hasWearablePluginPermission(context, packageInfo) || Constants.WATCH_PACKAGE_SHARED_USER_ID.equals(packageInfo.sharedUserId))
                        && (packageInfo.applicationInfo != null)) {
                    ApplicationInfo applicationInfo = null;
                    try {
                        // Fetched again with GET_META_DATA because the installed package list was
                        // loaded without metadata.
                        applicationInfo = context.getPackageManager().getApplicationInfo(packageInfo.applicationInfo.packageName,
                                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                        Bundle bundle = applicationInfo.metaData;
                        String watchFaceSupportType = bundle.getString("watchface-support-type");
                        // Substring match, so the tag may appear anywhere in a longer list value.
                        // The first matching package ends the scan.
                        if (watchFaceSupportType != null && watchFaceSupportType.contains("AREmojiStudio")) {
                            android.util.Log.i(HomeUtil.TAG, "[Watch face support]  watchFaceSupportType contains studio: " + watchFaceSupportType.contains("AREmojiStudio"));
                            return true;
                        }
                    }
                }
            }
        }

        android.util.Log.d(HomeUtil.TAG, "Watch not supported");
        return false;
    }

    /**
     * Get Bitmap corresponding to Drawable resource
     *
     * @param context    The context
     * @param resourceId The resource ID of Drawable
     * @return Bitmap. If there is no Drawable resources corresponding to the resourceId, null shall be returned
     */
    public static Bitmap getBitmap(Context context, int resourceId) {
        Drawable drawable = context.getDrawable(resourceId);
        Bitmap bitmap = null;
        Canvas canvas = new Canvas();
        if (drawable != null) {
            // The drawable must report an intrinsic size; drawables without one report -1, which
            // createBitmap rejects.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Decode a bitmap from the given byte array
     *
     * @param bytes The encoded image data
     * @return The decoded bitmap
     */
    public static Bitmap getBitmapFromByteArray(byte[] bytes) {
        // Undecodable data yields null; a null array throws.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Get blurred bitmap from given bitmap
     *
     * @param context The context
     * @param bitmap  The bitmap to be blurred
     * @return The blurred bitmap
     */
    public static Bitmap getBlurredBitmap(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales so the longer side is about 128 pixels. For example, 1024x512 gives 0.125, and
        // rounding with +0.5 gives 129x65.
        float scaleFactor = 128f / Math.max(width, height);
        // A bitmap whose longer side is exactly 128 is not rescaled.
        if (scaleFactor != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scaleFactor + 0.5f),
                    Math.round(height * scaleFactor + 0.5f), true);
        }
        // Copied to ARGB_8888 because the blur works on four 8-bit channels, and because the blur
        // result is written over its input, which keeps the caller's bitmap unchanged.
        return HomeUtil.createBlurredImage(context, bitmap.copy(Bitmap.Config.ARGB_8888, bitmap.isMutable()));
    }

    /**
     * Blur an input bitmap using Renderscript
     *
     * @param context The context
     * @param image   Bitmap
     * @return The blurred version of the input bitmap
     */
    public static Bitmap createBlurredImage(Context context, Bitmap image) {
        Log.d(TAG, "createBlurredImage: width = " + image.getWidth() + " height =" + image.getHeight());
        RenderScript rs = RenderScript.create(context);

        // The input must be ARGB_8888 to match the U8_4 element used by the blur script.
        Allocation inAlloc = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Intrinsic blur accepts radii above 0 up to 25; 0.5 gives only a light softening on the
        // small bitmap.
        scriptBlur.setRadius(0.5f);
        scriptBlur.setInput(inAlloc);
        scriptBlur.forEach(outAlloc);
        // The result overwrites the pixels of the passed bitmap, and that same object is returned.
        outAlloc.copyTo(image);

        rs.destroy();
        inAlloc.destroy();
        outAlloc.destroy();
        scriptBlur.destroy();
        return image;
    }

    /**
     * Create bitmap from color code
     *
     * @param color Color code
     * @return Bitmap created from the given color code
     */
    public static Bitmap getColorBitmap(int color) {
        // A single pixel; consumers are expected to stretch it to the needed size.
        Bitmap colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        colorBitmap.setPixel(0, 0, color);
        return colorBitmap;
    }

    /**
     * Get the intent which launches the suggestion activity
     *
     * @return The launch intent
     */
    public static Intent getLaunchSuggestionIntent() {
        Intent intent = new Intent();
        // Explicit component with no action, so only this app's activity can be resolved.
        intent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI, Constants.ACTIVITY_CLASS_NAME_SUGGESTION);
        return intent;
    }

    /**
     * Starts the suggestion activity if more My emojis can be created
     *
     * @param activity    The activity which requires two parameter to start activity;
     *                    {@link Intent} and {@code int}
     * @param requestCode requestCode Used to communicate with a caller activity
     *                    using ID
     */
    public static void startSuggestionActivityForResult(Activity activity, int requestCode) {
        Log.i(TAG, "startSuggestionActivityForResult");
        // When the limit is reached a dialog is shown instead, and no activity starts.
        if (HomeUtil.checkMyEmojiCountToCreateMoreAndShowMessage(activity, false /* showToast */)) {
            Intent intent = HomeUtil.getLaunchSuggestionIntent();
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Create {@link AlertDialog} with OK button
     *
     * @param context          The context
     * @param title            Title of {@link AlertDialog}
     * @param message          Message of {@link AlertDialog}
     * @param positiveListener {@link DialogInterface.OnClickListener} for positive button
     * @param negativeListener {@link DialogInterface.OnClickListener} for negative button
     * @return AlertDialog instance
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            alertBuilder.setTitle(title);
        }
        if (message != null) {
            alertBuilder.setMessage(message);
        }
        // Not cancelable, so outside touches do nothing; the key listener below is what lets back
        // close the dialog.
        alertBuilder.setCancelable(false);
        // A null listener still gives a working OK button that just dismisses.
        alertBuilder.setPositiveButton(android.R.string.ok, positiveListener);
        // Cancel is added only when a listener is given.
        if (negativeListener != null) {
            alertBuilder.setNegativeButton(android.R.string.cancel, negativeListener);
        }
        AlertDialog alertDialog = alertBuilder.create();
        // Returning false from the handler lets the key event keep its normal handling after
        // dismissal.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> dismissOnBackKey(alertDialog, dialog, keyCode, event));
        return alertDialog;
    }

    /**
     * Create {@link AlertDialog} with given two buttons (positive and negative buttons)
     *
     * @param context          The context
     * @param title            Title of {@link AlertDialog}
     * @param message          Message of {@link AlertDialog}
     * @param positiveListener {@link DialogInterface.OnClickListener} for positive button
     * @param negativeListener {@link DialogInterface.OnClickListener} for negative button
     * @param positiveId       Resource Id for positive button text
     * @param negativeId       Resource Id for negative button text
     * @return AlertDialog instance
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener,
                                                @StringRes int positiveId,
                                                @StringRes int negativeId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            alertBuilder.setTitle(title);
        }
        if (message != null) {
            alertBuilder.setMessage(message);
        }
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(positiveId, positiveListener);
        // Unlike the one-button version, the negative button is always added, even with a null
        // listener.
        alertBuilder.setNegativeButton(negativeId, negativeListener);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> dismissOnBackKeyWithButtons(alertDialog, dialog, keyCode, event));
        return alertDialog;
    }

    /**
     * When back press key is pressed, the dialog shall be dismissed.
     *
     * @param dialog   The dialog
     * @param iface    The interface onto the dialog
     * @param keyCode  The keyCode of the pressed key
     * @param keyEvent The key event
     */
    private static boolean dismissOnBackKey(AlertDialog dialog, DialogInterface iface, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return false;
    }

    /**
     * When back press key is pressed, the dialog shall be dismissed.
     *
     * @param dialog   The dialog
     * @param iface    The interface onto the dialog
     * @param keyCode  The keyCode of the pressed key
     * @param keyEvent The key event
     */
    private static boolean dismissOnBackKeyWithButtons(AlertDialog dialog, DialogInterface iface, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return false;
    }

    /**
     * Get string text version of given bytes unit
     *
     * @param context The context
     * @param bytes   Size in the unit of byte
     * @return String expression of given bytes
     */
    public static String getTranslatedSizeString(Context context, double bytes) {
        Object translatedSize;
        String language = HomeUtil.getLanguage(context);
        String sizeString;

        // These languages get no space between number and unit; all others get one space.
        if ("ar".equals(language) ||
                "ar-rIL".equals(language) ||
                "fa".equals(language) ||
                "ur".equals(language) ||
                "ko".equals(language)) {
            // Binary units: 1073741824 is 1024^3 and 1048576 is 1024^2. For example, 1536 bytes
            // gives "1.50 KB" with the spaced format.
            if (bytes >= 1073741824L) {
                translatedSize = bytes / 1073741824L;
                sizeString = "%.2f%s";
                // From here on the variable holds the unit label taken from resources.
                language = context.getResources().getString(R.string.giga_byte);
            } else if (bytes >= 1048576L) {
                translatedSize = bytes / 1048576L;
                sizeString = "%.2f%s";
                language = context.getResources().getString(R.string.mega_byte);
            } else if (bytes >= 1024L) {
                translatedSize = bytes / 1024L;
                sizeString = "%.2f%s";
                language = context.getResources().getString(R.string.kilo_byte);
            } else {
                // Below 1024 the value is shown as a whole number with the bytes label.
                translatedSize = (int) bytes;
                sizeString = "%d%s";
                language = context.getResources().getString(R.string.bytes);
            }
        } else {
            if (bytes >= 1073741824L) {
                translatedSize = bytes / 1073741824L;
                sizeString = "%.2f %s";
                language = context.getResources().getString(R.string.giga_byte);
            } else if (bytes >= 1048576L) {
                translatedSize = bytes / 1048576L;
                sizeString = "%.2f %s";
                language = context.getResources().getString(R.string.mega_byte);
            } else if (bytes >= 1024L) {
                translatedSize = bytes / 1024L;
                sizeString = "%.2f %s";
                language = context.getResources().getString(R.string.kilo_byte);
            } else {
                translatedSize = (int) bytes;
                sizeString = "%d %s";
                language = context.getResources().getString(R.string.bytes);
            }
        }

        // Default locale decides the decimal separator, for example "1,50" in some locales.
        return String.format(Locale.getDefault(), sizeString, translatedSize, language);
    }

    /**
     * Return the video file size in the unit of byte in String expression
     *
     * @param context The context
     * @param path    The path of the video
     * @return The video file size string
     */
    public static String getVideoFileSize(Context context, String path) {
        // A missing file yields the fixed text "0MB", which does not come from resources.
        String videoFileSizeString = "0MB";
        File file = new File(path);
        if (file.exists()) {
            videoFileSizeString = HomeUtil.getTranslatedSizeString(context, file.length());
        }
        return videoFileSizeString;
    }

    /**
     * Fix bitmap orientation from camera preview frame by given display orientation, sensor orientation, and camera type
     *
     * @param previewFrame        The preview frame to be rotated
     * @param width               The width of the input preview frame
     * @param height              The height of the input preview frame
     * @param isFrontCamera       Indicates {@code true} if the current camera is front, else {@code false}.
     * @param sensorOrientation   The sensor orientation of the camera
     * @param displayOrientation  The rotation of the display: Surface.ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
     * @param needsHorizontalFlip When isFrontCamera is {@code true}, needsHorizontalFlip determines flip direction. Pass {@code true} to flip the bitmap
     *                            horizontally, else pass {@code false}.
     * @return Rotated bitmap
     */
    public static Bitmap getRotatedPreviewBitmap(Bitmap previewFrame, int width, int height, boolean isFrontCamera, int sensorOrientation, int displayOrientation, boolean needsHorizontalFlip) {
        Matrix matrix = new Matrix();

        // To find the amount of rotation, begin with the sensor orientation of the camera,
        // then adjust it for the current display rotation.
        int degrees = displayOrientation * 90;
        int rotation;
        if (isFrontCamera) {
            // Rotation is the sensor orientation plus display rotation for the front camera, and
            // minus it for the back camera. For example, a front sensor at 270 with ROTATION_90
            // gives (270+90)%360 = 0.
            rotation = (sensorOrientation + degrees) % 360;
            if (needsHorizontalFlip) {
                // Front-camera frames are always mirrored, horizontally or vertically depending on
                // the flag; the flip is applied before the rotation.
                matrix.postScale(-1, 1);
            } else {
                matrix.postScale(1, -1);
            }
        } else {
            // Adding 360 keeps the value non-negative. For example, sensor 0 with ROTATION_270
            // gives (0-270+360)%360 = 90.
            rotation = (sensorOrientation - degrees + 360) % 360;
        }

        // Rotate the bitmap according to the rotation from the calculation above
        matrix.postRotate(rotation);

        // Construct a bitmap from the given rotation matrix
        return Bitmap.createBitmap(previewFrame, 0, 0, width, height, matrix, true);
    }

    /**
     * Get bitmap converted into round by making the four corners of the given bitmap round shaped.
     *
     * @param context  The context
     * @param width    The target width of the rounded bitmap
     * @param height   The target height of the rounded bitmap
     * @param x        Specifies the x-axis of the ellipse use for rounding each of the original bitmap
     * @param y        Specifies the y-axis of the ellipse use for rounding each of the original bitmap
     * @param topColor The top color
     * @return The converted bitmap whose edge is round-shaped.
     */
    public static Bitmap getRoundedCornerBitmap(Context context,
                                                float width,
                                                float height,
                                                float x,
                                                float y,
                                                int topColor) {
        // Float sizes are truncated toward zero, so 99.9 becomes 99.
        Bitmap rcBitmap = Bitmap.createBitmap((int) width,
                (int) height,
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(rcBitmap);

        Paint paint = new Paint();
        Paint paintTransparent = new Paint();

        paint.setColor(topColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);

        canvas.drawPaint(paint);

        Bitmap transparentRoundedCornerBitmap = Bitmap.createBitmap(rcBitmap.getWidth(),
                rcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas transparentCanvas = new android.graphics.Canvas(transparentRoundedCornerBitmap);

        int color = context.getResources().getColor(R.color.emoji_maker_inner_circle_color, null);
        final Rect rect = new Rect(0, 0, rcBitmap.getWidth(), rcBitmap.getHeight());

        paintTransparent.setAntiAlias(true);
        // The mask canvas starts fully transparent.
        transparentCanvas.drawARGB(0, 0, 0, 0);
        paintTransparent.setColor(color);
        RectF innerCircleRectF = new RectF(rect);
        // Only the alpha of the inner color matters: with SRC_OUT the mask's color is discarded.
        transparentCanvas.drawRoundRect(innerCircleRectF, x, y, paintTransparent);

        // SRC_OUT keeps the filled source only where the rounded rect is transparent. The result
        // is topColor outside the rounded rect and clear inside, with an anti-aliased edge.
        paintTransparent.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OUT));
        transparentCanvas.drawBitmap(rcBitmap, rect, rect, paintTransparent);

        return transparentRoundedCornerBitmap;
    }

    /**
     * Get a bitmap filled with the given color, with a transparent circle cut out of it.
     *
     * @param context  The context
     * @param width    The target width of the overlay bitmap
     * @param height   The target height of the overlay bitmap
     * @param radius   The radius of the transparent circle
     * @param centerX  The x coordinate of the circle center
     * @param centerY  The y coordinate of the circle center
     * @param topColor The top color
     * @return The overlay bitmap with a transparent circle.
     */
    public static Bitmap getOverlayBitmap(Context context,
                                                float width,
                                                float height,
                                                float radius,
                                                float centerX,
                                                float centerY,
                                                int topColor) {
        Bitmap overlayBitmap = Bitmap.createBitmap((int) width,
                (int) height,
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(overlayBitmap);

        Paint paint = new Paint();
        Paint paintTransparent = new Paint();

        paint.setColor(topColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);

        canvas.drawPaint(paint);

        Bitmap transparentOverlayBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(),
                overlayBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas transparentCanvas = new android.graphics.Canvas(transparentOverlayBitmap);

        int color = context.getResources().getColor(R.color.emoji_maker_inner_circle_color, null);
        final Rect rect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());

        paintTransparent.setAntiAlias(true);
        transparentCanvas.drawARGB(0, 0, 0, 0);
        paintTransparent.setColor(color);
        // Same SRC_OUT masking as the rounded version, with a circle as the transparent hole.
        transparentCanvas.drawCircle(centerX, centerY, radius, paintTransparent);

        paintTransparent.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OUT));
        transparentCanvas.drawBitmap(overlayBitmap, rect, rect, paintTransparent);

        return transparentOverlayBitmap;
    }

    /**
     * Get size of navigation bar
     *
     * @param context The context
     * @return the navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        // A null context yields 0 rather than throwing.
        if (context == null) {
            android.util.Log.e(HomeUtil.TAG, "Application context is null. Navigation bar height will be 0");
            return 0;
        }
        int navigationBarHeight = 0;
        if (ScreenUtil.isSoftwareNavigationBar()) {
            ContentResolver contentResolver = context.getContentResolver();
            // The height applies when buttons are shown, or in gesture mode while the gesture hint is shown
            if ((HomeUtil.isGestureMode(contentResolver) && HomeUtil.isGestureHintMode(contentResolver))
                    || (!HomeUtil.isGestureMode(contentResolver))) {
                int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // The system dimension may be absent, and then the height stays 0.
                if (resourceId > 0) {
                    navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        android.util.Log.d(HomeUtil.TAG, "navigationBarHeight = " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Checks whether hint-area is enabled
     *
     * @param cr Content resolver
     * @return {@code true} only if gesture hint is on, else {@code false}
     */
    public static boolean isGestureHintMode(ContentResolver cr) {
        // A missing setting counts as hint on.
        return Settings.Global.getInt(cr, "navigation_bar_gesture_hint", 1) == 1;
    }

    /**
     * Checks whether the gesture mode is enabled.
     *
     * @param cr Content resolver
     * @return {@code true} if only gesture mode is enabled, else {@code false}
     */
    public static boolean isGestureMode(ContentResolver cr) {
        // A missing setting counts as gesture mode off.
        return Settings.Global.getInt(cr, "navigation_bar_gesture_while_hidden", 0) == 1;
    }

    /**
     * Checks whether cover screen for watch-face is supported.
     *
     * @return True if it is supported, else false.
     */
    public static boolean isCoverScreenForWatchFaceSupported() {
        SemFloatingFeature floatingFeature = SemFloatingFeature.getInstance();
        String subDisplayConfig = floatingFeature.getString("SEC_FLOATING_FEATURE_LOCKSCREEN_CONFIG_SUBDISPLAY_POLICY");
        // Both parts are needed: the sub-display policy must name WATCHFACE, and the platform
        // property must reach the minimum; a missing property reads as 0.
        return subDisplayConfig.contains("WATCHFACE") && SemSystemProperties.getInt("ro.build.version.oneui", 0) >= 40101;
    }

    /**
     * Check if the SamsungCloud sync feature is supported or not based on the version of the SamsungCloud app.
     *
     * @return True if the SamsungCloud sync feature is supported or not. Otherwise, false.
     */
    public static boolean isSamsungCloudSyncSupported(Context context) {
        PackageInfo pi = null;
        ApplicationInfo ref = null;
        try {
            // Own metadata is read first; if the cloud app is not installed, the lookup throws and
            // the result is false.
            ref = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            pi = context.getPackageManager().getPackageInfo(Constants.PACKAGE_NAME_SCLOUD, PackageManager.PackageInfoFlags.of(0));

            android.util.Log.v(HomeUtil.TAG, "isSamsungCloudSyncSupported : versionCode = " + pi.getLongVersionCode());
            // Needs both a minimum cloud app version code and this app's scloud_support_sync
            // metadata set to true; missing metadata counts as false.
            if (pi.getLongVersionCode() >= 510500000L) {
                return (ref.metaData != null && ref.metaData.getBoolean("scloud_support_sync")) ? true : false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }
}
