/*
 * Reads system settings and a content provider to tell which edge a pinned edge panel uses, how
 * wide it is and whether it is shown right now. Each method queries the content resolver on every
 * call and caches nothing, so callers always get current values.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class PinEdgeUtil {
    /**
     * These are the values of the edge-area setting. An unset setting reads as the right side.
     */
    public static final int ACTIVE_LEFT = 0;
    public static final int ACTIVE_RIGHT = 1;

    private PinEdgeUtil() {
    }

    public static int getPinnedEdgeArea(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), "active_edge_area", ACTIVE_RIGHT);
    }

    public static int getPinnedEdgeWidth(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), "pinned_edge_width", 0);
    }

    /**
     * All three checks must pass. The `&&` chain stops at the first false, so a disabled service
     * skips the settings and display queries.
     */
    public static boolean isPinnedEdgePanelRunning(Context context) {
        return isPinnedEdgeServiceEnabled(context)
                && isPinnedEdgeModeEnabled(context)
                && FoldUtil.isMainLcd(context);
    }

    private static boolean isPinnedEdgeModeEnabled(Context context) {
        // The mode counts as on only when the setting equals 1. An unset setting reads as 0, which
        // means off.
        return android.provider.Settings.System.getInt(context.getContentResolver(), "panel_mode", 0) == 1;
    }

    private static boolean isPinnedEdgeServiceEnabled(Context context) {
        Uri uri = Uri.parse("content://com.samsung.android.app.appsedge.data.AppsEdgeDataProvider");
        Bundle bundle = context.getContentResolver().call(uri, "isEnablePinnedEdge", null, null);
        // A null reply from the provider call, or a reply without the key, counts as disabled.
        return bundle != null && bundle.getBoolean("enablePinnedEdge", false);
    }
}
