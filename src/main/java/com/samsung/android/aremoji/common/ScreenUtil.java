/*
 * Static screen helpers that read rotation, window metrics, insets, multi-window mode, external
 * display state and resources to drive layout decisions such as side spacing, bar heights, tablet
 * UX and orientation. The helpers build on each other: isTabletUXSupported rejects the 16:9 phone
 * mode, which needs both an active Wi-Fi display and a near-16:9 portrait ratio. The pixel size
 * getters and setScreenOrientation then depend on that tablet decision. Multi-window mode values 1
 * (popup) and 2 (split) are compared as plain integers. No state is kept between calls.
 */
package com.samsung.android.aremoji.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplayStatus;
import android.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.samsung.android.app.SemMultiWindowManager;
import com.samsung.android.aremoji.R;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.compat.SemCompat;

import java.util.Locale;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    private static final float MAX_SPACING_OFFSET = 0.14f;              // add more margin for the screen whose ratio is smaller than the threshold
    private static final int SCREEN_RATIO_DP_WIDTH_THRESHOLD = 840;     // the threshold of screen width
    private static final float RATIO_16_BY_9 = 16/9f;                   // screen ratio for 9:16 displays
    /**
     * With 16/9 ≈ 1.7778, a portrait ratio strictly between about 1.7618 and 1.7938 counts as
     * 16:9.
     */
    private static final double RATIO_16_BY_9_THRESHOLD = 0.016;        // acceptable diff from 9:16 displays

    /**
     * Flexible spacing
     *
     *   ____
     *  |    |
     *  | ui | s (space)
     *  |____|
     * <--->         user interface width=ui, device width=dy
     * <-dx----->    new screen width dx will be ui + s * 2
     *       dy
     * <-------->
     *
     *  s = (1 - ui/x) / 2
     *  dx = dy - s * 2
     */
    public static float getFlexibleSpacingList(Context context) {
        // Ratio 1 gives zero spacing, which is kept for widths under 589dp and for 589–959dp
        // widths shorter than 411dp.
        float ratio = 1;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.screenWidthDp >= 589) {
            if (configuration.screenWidthDp >= 960) {
                // Example: 1200dp wide gives 840/1200 = 0.7, so the spacing becomes (1 - 0.7) / 2
                // = 0.15 of the width on each side.
                ratio = (float) SCREEN_RATIO_DP_WIDTH_THRESHOLD / configuration.screenWidthDp;
            } else if (configuration.screenHeightDp >= 411) {
                // 1 - 0.14 = 0.86, which gives 0.07 per side.
                ratio = 1 - MAX_SPACING_OFFSET;
            }
        }

        // Returns the fraction of the width left empty on each side.
        return getSpacingOffset(ratio);
    }


    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        if (context == null) {
            Log.e(TAG, "Application context is null. Navigation bar height will be 0");
        } else {
            // The platform dimension is looked up by name in the "android" package.
            int resourceIndex = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceIndex);
            Log.d(TAG, "statusBarHeight = " + statusBarHeight);
        }

        return statusBarHeight;
    }

    public static boolean isSmartViewConnected(Context context) {
        // The checks short-circuit in order, so the audio route is checked first and HDMI last.
        return isAudioRouteConnected(context) || isWifiDisplayConnected(context) || isHdmiConnected(context);
    }

    public static boolean isDeviceLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        if (windowManager == null) {
            Log.e(TAG, "isDeviceLandscape : Window manager is null");
            return false;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Log.i(TAG, "isDeviceLandscape : rotation = " + rotation);
        // Both 90 and 270 count as landscape; isReverseLandscape checks only 270.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static boolean isHideCameraCutout(View rootView, WindowInsets insets) {
        // A display with no cutout never counts as hiding it.
        if (rootView.getDisplay() == null || rootView.getDisplay().getCutout() == null) return false;
        final int types = WindowInsets.Type.systemBars();
        // True when the display has a cutout but the window insets report none and the system bars
        // add no top inset, even ignoring visibility.
        return insets.getDisplayCutout() == null
                && insets.getInsetsIgnoringVisibility(types).top == 0;
    }

    /**
     * All three must hold: an active Wi-Fi display, a near-16:9 screen and a device without the
     * tablet feature.
     */
    public static boolean is16by9PhoneUX(Context context){
        return isWifiDisplayConnected(context)
                && isNearSixteenByNine(context)
                && !Feature.DEVICE_TABLET;
    }

    public static boolean needToHideIndicator(Activity activity, int multiWindowMode) {
        // Only in split mode (2), and only when the smallest screen width is under 420dp.
        return multiWindowMode == 2 && activity.getResources().getConfiguration().smallestScreenWidthDp < 420;
    }

    public static boolean isTabletUXSupported(Context context) {
        // Tablet UX is used for tablets, or for fold devices whose display device type is 0,
        // unless 16:9 phone mode applies.
        return !is16by9PhoneUX(context) &&
                (Feature.DEVICE_TABLET
                        || (Feature.DEVICE_FOLDABLE_TYPE_FOLD && SemCompat.semDisplayDeviceType(context.getResources().getConfiguration()) == 0)
                );
    }

    public static boolean isMultiWindowSplitScreen() {
        SemMultiWindowManager multiWindowManager = createMultiWindowManager();
        // Mode 2 is split screen, the same value needToHideIndicator and getAppBarHeight test.
        return multiWindowManager.getMode() == 2;
    }

    static SemMultiWindowManager createMultiWindowManager() {
        // Each call makes a new manager, so the mode is read fresh every time.
        return new SemMultiWindowManager();
    }

    static float getSpacingOffset(float ratio) {
        // Example: ratio 0.86 gives (1 - 0.86) / 2 = 0.07.
        return (1 - ratio) / 2;
    }

    public static void hideStatusBarForLandscape(Activity activity, int multiWindowMode) {
        // Tablets keep their window flags untouched.
        if (Feature.DEVICE_TABLET) return;
        WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
        boolean needHideIndicator = needToHideIndicator(activity, multiWindowMode);
        if (needHideIndicator) {
            wlp.flags = wlp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            // The flag is cleared as well as set, so the window follows the current mode when this
            // is called again.
            wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // The changed flags take effect only once the attributes are written back.
        activity.getWindow().setAttributes(wlp);
    }

    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean isReverseLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        return windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    public static boolean isReversePortrait(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        return windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180;
    }

    public static boolean isMultiWindowPopupScreen() {
        SemMultiWindowManager multiWindowManager = createMultiWindowManager();
        // Mode 1 is popup, which also gets the extra offset in getAppBarHeight.
        return multiWindowManager.getMode() == 1;
    }

    public static boolean isSoftwareNavigationBar() {
        // Reads the framework's navigation bar setting by name from system resources.
        int resourceId = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
        return Resources.getSystem().getBoolean(resourceId);
    }

    /** return screen height in pixels
     * **/
    public static int getScreenHeightPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        // On non-tablet UX in landscape the bounds are swapped so the result stays the portrait
        // height. Example: bounds 2400x1080 in landscape return 2400.
        if (!isTabletUXSupported(context) && isDeviceLandscape(context)) {
            return windowMetrics.getBounds().width();
        }
        return windowMetrics.getBounds().height();
    }

    /** return screen width in pixels
     * **/
    public static int getScreenWidthPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        // Mirror of getScreenHeightPixels: on non-tablet UX in landscape, 2400x1080 bounds return
        // 1080.
        if (!isTabletUXSupported(context) && isDeviceLandscape(context)) {
            return windowMetrics.getBounds().height();
        }
        return windowMetrics.getBounds().width();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void setScreenOrientation(Activity activity) {
        // Without tablet UX the activity is locked to portrait; otherwise the orientation is left
        // unspecified.
        activity.setRequestedOrientation(ScreenUtil.isTabletUXSupported(
                activity.getApplicationContext()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    private static float getScreenRatio(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The real size includes system decoration areas.
        wm.getDefaultDisplay().getRealSize(size);

        // Always returns the portrait ratio, whatever the current rotation is.
        int rotation = wm.getDefaultDisplay().getRotation();
        // Example: 1080x1920 in portrait gives 1920/1080 ≈ 1.7778, and 1920x1080 in landscape
        // gives the same.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ?
                size.x / (float) size.y : size.y / (float) size.x;
    }

    private static boolean isNearSixteenByNine(Context context) {
        // Example: a 1080x2400 screen gives about 2.222, a difference of about 0.444, so it is not
        // 16:9.
        return Math.abs(RATIO_16_BY_9 - getScreenRatio(context)) < RATIO_16_BY_9_THRESHOLD;
    }

    private static boolean isWifiDisplayConnected(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return false;
        }

        SemWifiDisplayStatus displayStatus = SemCompat.semGetWifiDisplayStatus(displayManager);
        // Only active display state 2 counts as connected; a null status counts as not connected.
        return displayStatus != null && displayStatus.getActiveDisplayState() == 2;
    }

    private static boolean isAudioRouteConnected(Context context) {
        MediaRouter mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY);
        // The selected route must support remote display, have no device address, have status code
        // 6, and either have a presentation display or a description containing "Audio".
        return ((MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY & route.getSupportedTypes()) != 0)
                && SemCompat.semGetDeviceAddress(route) == null
                && SemCompat.semGetStatusCode(route) == 6
                && (route.getPresentationDisplay() != null
                    || (route.getDescription() != null
                        && route.getDescription().toString().contains("Audio")));
    }

    private static boolean isHdmiConnected(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        int displayState = 0;
        try {
            // A NullPointerException leaves the state at 0, so the result is false.
            displayState = SemCompat.semCheckExceptionalCase(displayManager);
            Log.i(TAG, "isHdmiConnected state " + displayState);
        } catch (NullPointerException e) {
            Log.w(TAG, "isHdmiConnected Exception " + e.toString());
        }

        return displayState == 3;
    }

    public static boolean isLayoutDirectionRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getAppBarHeight(Activity activity, int multiWindowMode) {
        int appBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        // Stays 0 when the theme has no actionBarSize.
        if(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            appBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());

        // Because && binds tighter than ||, popup mode (1) always gets the extra height, while
        // split mode (2) gets it only at 580dp height or more.
        if (multiWindowMode == 1
                || multiWindowMode == 2
                        && activity.getResources().getConfiguration().screenHeightDp >= 580) {
            appBarHeight += activity.getResources().getDimensionPixelSize(R.dimen.home_appbar_height_offset)
                    + activity.getResources().getDimensionPixelSize(R.dimen.home_appbar_top_margin);
        }

        return appBarHeight;
    }

    public static boolean isLocaleRTL() {
        // Uses the default locale, whereas isLayoutDirectionRtl uses the resource configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
