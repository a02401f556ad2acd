/*
 * Holds the current flex state (NONE, CAPTURE_VIEW or FLEX_MODE) and tells registered listeners
 * about each change, together with the current preview rect. The constructor derives the starting
 * state from table mode and the capture-and-view setting, then subscribes to Jetpack WindowManager
 * layout updates through an executor that posts to the main looper. In those updates, a
 * HALF_OPENED fold maps to FLEX_MODE, while a FLAT fold maps to CAPTURE_VIEW or NONE, and
 * analytics are logged along the way. setFlexState() is the single path that changes the state,
 * and it notifies only on a real change. clear() drops every reference, so the instance can't be
 * reused afterwards.
 */
package com.samsung.android.aremoji.camera.provider;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class CameraFlexStateManagerImpl implements CameraFlexStateManager {
    private static final String TAG = "CameraFlexStateManagerImpl";

    private CameraContext cameraContext;
    private int flexState;
    /**
     * Guarded by synchronizing on the list itself in register, unregister, notify and clear.
     */
    private final ArrayList<FlexStateChangedListener> flexStateListeners;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Routes window layout callbacks through mainHandler, so the state logic runs on the main
     * thread.
     */
    private Executor mainExecutor = this::postToMainThread;
    private LayoutStateChangeCallback layoutStateCallback = new LayoutStateChangeCallback();
    private WindowInfoTrackerCallbackAdapter windowInfoAdapter;

    public CameraFlexStateManagerImpl(CameraContext cameraContext) {
        flexStateListeners = new ArrayList<>();
        this.cameraContext = cameraContext;
        initWindowLayoutTracking();
    }

    private void initWindowLayoutTracking() {
        // The starting state is set before the layout listener is added, so later fold updates
        // override the state derived from table mode or settings.
        windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(cameraContext.getActivity()));
        if (FoldUtil.isTableMode()) {
            flexState = CameraFlexStateManager.FLEX_MODE;
        } else if (cameraContext.getCameraSettings().getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_ON) {
            flexState = CameraFlexStateManager.CAPTURE_VIEW;
        } else {
            flexState = CameraFlexStateManager.NONE;
        }
        windowInfoAdapter.addWindowLayoutInfoListener(cameraContext.getActivity(), mainExecutor, layoutStateCallback);
    }

    private boolean isFlatFeature(FoldingFeature feature) {
        // A null feature counts as not flat.
        return feature != null && feature.getState() == FoldingFeature.State.FLAT;
    }

    private boolean isHalfOpenedFeature(FoldingFeature feature) {
        // A null feature counts as not half-opened.
        return feature != null && feature.getState() == FoldingFeature.State.HALF_OPENED;
    }

    private void notifyFlexStateChanged(int flexState) {
        // The rect is computed once per notification, before taking the lock.
        Rect previewRect = cameraContext.getPreviewManager().calculatePreviewLayoutRect(
                cameraContext.getCameraSettings().getPreviewRatio());
        ArrayList<FlexStateChangedListener> listeners = null;
        synchronized (flexStateListeners) {
            // Listeners iterate over a copy, so one that unregisters during its callback changes
            // the original list without breaking the loop.
            listeners = new ArrayList<>(flexStateListeners);
            for (FlexStateChangedListener listener : listeners) {
                listener.onFlexStateChanged(flexState, previewRect);
            }
        }
    }

    private void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public int getFlexState() {
        return this.flexState;
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear");
        synchronized (flexStateListeners) {
            flexStateListeners.clear();
        }
        // The window callback is removed before the references are nulled; any callback that is
        // already queued returns early because cameraContext is null.
        windowInfoAdapter.removeWindowLayoutInfoListener(layoutStateCallback);
        mainExecutor = null;
        mainHandler = null;
        layoutStateCallback = null;
        windowInfoAdapter = null;
        cameraContext = null;
    }

    @Override
    public void handleCaptureAndViewButtonClickEvent() {
        Log.v(TAG, "handleCaptureAndViewButtonClickEvent, flexState = " + flexState);
        if (cameraContext.getCameraSettings().getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_ON) {
            setFlexState(CameraFlexStateManager.CAPTURE_VIEW);
        } else {
            setFlexState(CameraFlexStateManager.NONE);
        }
    }

    @Override
    public void registerFlexStateChangedListener(FlexStateChangedListener listener) {
        Log.d(TAG, "registerFoldStateChangedListener - " + listener.getClass().getSimpleName());
        Rect previewRect = cameraContext.getPreviewManager().calculatePreviewLayoutRect(
                cameraContext.getCameraSettings().getPreviewRatio());

        synchronized (flexStateListeners) {
            if (!flexStateListeners.contains(listener)) {
                flexStateListeners.add(listener);
                listener.onFlexStateChanged(flexState, previewRect);
            }
        }
    }

    @Override
    public void setFlexState(int flexState) {
        Log.v(TAG, "setFlexState, " + flexState);
        if (this.flexState != flexState) {
            this.flexState = flexState;
            notifyFlexStateChanged(this.flexState);
        }
    }

    @Override
    public void unregisterFlexStateChangedListener(FlexStateChangedListener listener) {
        Log.d(TAG, "unregisterFlexStateChangedListener - " + listener.getClass().getSimpleName());
        synchronized (flexStateListeners) {
            flexStateListeners.remove(listener);
        }
    }

    /**
     * Processes each FoldingFeature in the update in order, so with several features the last one
     * decides the state. Fold states other than FLAT and HALF_OPENED change nothing.
     */
    final class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo newLayoutInfo) {
            if (cameraContext == null) {
                return;
            }

            for (DisplayFeature feature : newLayoutInfo.getDisplayFeatures()) {
                if (feature instanceof FoldingFeature) {
                    FoldingFeature foldFeature = (FoldingFeature) feature;
                    Log.d(TAG, "LayoutStateChangeCallback : " + foldFeature.getState());

                    if (!isHalfOpenedFeature(foldFeature)) {
                        if (isFlatFeature(foldFeature)) {
                            if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
                                // The unfolding event carries "1" when capture-and-view is on and
                                // "0" otherwise.
                                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_UNFOLDING,
                                        cameraContext.getCameraSettings().getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_ON ? "1" : "0");
                            } else {
                                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_FREE_STOP_DISABLE);
                            }
                            if (cameraContext.getCameraSettings().getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_ON) {
                                setFlexState(CameraFlexStateManager.CAPTURE_VIEW);
                            } else {
                                setFlexState(CameraFlexStateManager.NONE);
                            }
                        }
                    } else {
                        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_FOLDING);
                        } else {
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_FREE_STOP_ENABLE);
                        }
                        setFlexState(CameraFlexStateManager.FLEX_MODE);
                    }
                }
            }
        }
    }
}
