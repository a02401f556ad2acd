/*
 * Wraps an Android Toast so the camera screen can build toasts sitting at an orientation-dependent
 * offset above the bottom edge, and cancel every shown one at once. The factory methods create a
 * wrapper, replace or configure its inner Toast, and apply gravity unless asked not to. show(true)
 * records the inner toast in one static list of weak references; cancelAll walks and empties that
 * list, and cancel removes entries holding this toast. Cleared references are swept out on each
 * registering show.
 */
package com.samsung.android.aremoji.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class CameraToast {

    /**
     * Shared by every instance. Weak references mean being listed here does not keep a toast
     * alive.
     */
    private static ArrayList<WeakReference<Toast>> activeToasts = new ArrayList<>();

    /**
     * The makeText factories replace the Toast made in the constructor; only makeLocationToast
     * keeps that one and gives it a custom view.
     */
    private Toast toast;

    private CameraToast(Context context) {
        this.toast = new Toast(context);
    }

    /**
     * Landscape and portrait read different dimension resources for the distance from the bottom
     * edge; the horizontal offset is always zero.
     */
    private synchronized void applyGravity(Context context) {
        if (ScreenUtil.isDeviceLandscape(context)) {
            this.toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_popup_offset_y));
        } else {
            this.toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_popup_portrait_offset_y));
        }
    }

    /**
     * Reaches only toasts registered through show(true). All entries are dropped afterwards,
     * including ones whose toast was already collected.
     */
    public static synchronized void cancelAll() {
        for (WeakReference<Toast> weakReference : activeToasts) {
            // Skips entries whose toast has already been garbage collected.
            if (weakReference.get() != null) {
                weakReference.get().cancel();
            }
        }
        activeToasts.clear();
    }

    @SuppressLint("ShowToast")
    public static CameraToast makeLocationToast(Context context, String locationText, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws NullPointerException at once if the inflater service is unavailable, rather than
        // failing later at inflate.
        Objects.requireNonNull(inflater);
        View toastView = inflater.inflate(R.layout.location_tag_toast, null);
        final TextView textView = toastView.findViewById(R.id.text);
        textView.setText(locationText);
        CameraToast cameraToast = new CameraToast(context);
        cameraToast.applyGravity(context);
        cameraToast.toast.setDuration(duration);
        cameraToast.setView(toastView);
        return cameraToast;
    }

    @SuppressLint("ShowToast")
    public static CameraToast makeText(Context context, int resId, int duration) {
        return makeText(context, resId, duration, false);
    }

    /**
     * Matches entries by equals against their referent. Cleared entries never match and stay until
     * the next sweep in show(true).
     */
    public synchronized void cancel() {
        toast.cancel();
        activeToasts.removeIf(this::isSameToast);
    }

    public synchronized void show() {
        this.show(true);
    }

    @SuppressLint("ShowToast")
    public static CameraToast makeText(Context context, int resId, int duration, boolean ignoreGravity) {
        CameraToast cameraToast = new CameraToast(context);
        cameraToast.toast = Toast.makeText(context, resId, duration);
        if (!ignoreGravity) {
            cameraToast.applyGravity(context);
        }
        return cameraToast;
    }

    /**
     * With addAsActive false the toast is shown but not registered, so cancelAll never cancels it.
     */
    public synchronized void show(boolean addAsActive) {
        if (addAsActive) {
            activeToasts.add(new WeakReference<>(toast));
            toast.show();
            // Cleared references are collected first and removed afterwards, because removing from
            // an ArrayList inside its for-each loop throws ConcurrentModificationException.
            ArrayList<WeakReference<Toast>> removeList = new ArrayList<>();
            for (WeakReference<Toast> weakReference : activeToasts) {
                if (weakReference.get() == null) {
                    removeList.add(weakReference);
                }
            }

            if (!removeList.isEmpty()) {
                activeToasts.removeAll(removeList);
            }
        } else {
            toast.show();
        }
    }

    @SuppressLint("ShowToast")
    public static CameraToast makeText(Context context, String text, int duration) {
        return makeText(context, text, duration, false);
    }

    @SuppressLint("ShowToast")
    public static CameraToast makeText(Context context, String text, int duration, boolean ignoreGravity) {
        CameraToast cameraToast = new CameraToast(context);
        cameraToast.toast = Toast.makeText(context, text, duration);
        if (!ignoreGravity) {
            cameraToast.applyGravity(context);
        }
        return cameraToast;
    }

    /**
     * A cleared reference returns null from get(), so the comparison is false for it.
     */
    private boolean isSameToast(WeakReference reference) {
        return this.toast.equals(reference.get());
    }

    public View getView() {
        return this.toast.getView();
    }

    public void setDuration(int duration) {
        this.toast.setDuration(duration);
    }

    public void setView(View view) {
        this.toast.setView(view);
    }
}
