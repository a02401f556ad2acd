/*
 * Static wrapper around the GlobalPostProcProviderInterface singleton that reports this app's
 * package name for background and foreground changes, force start and stop, and state updates.
 * Every entry point first calls isGPPMDisabled and returns false or does nothing when it is true.
 * updateStateTo delegates to a GppmState constant. READY requests start permission and, after each
 * refusal, blocks on a latch for up to 10 seconds until requestPermissionEnabled counts it down,
 * then retries. The other states each make one provider update call. The static latch is shared
 * between the waiting thread and the one calling requestPermissionEnabled.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.sdk.globalpostprocmgr.GlobalPostProcProviderInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GppmStateManager {
    private static final GlobalPostProcProviderInterface mGppmProvider = GlobalPostProcProviderInterface.getInstance();
    /**
     * Starts with count 0, so requestPermissionEnabled called before any wait finds nothing to
     * release.
     */
    private static CountDownLatch mWaitForGppmLatch = new CountDownLatch(0);
    private static final CLog.Tag TAG = new CLog.Tag(GppmStateManager.class.getSimpleName());

    static GlobalPostProcProviderInterface getGppmProvider() {
        return mGppmProvider;
    }

    public static boolean notifyBackgroundApp(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        PLog.i(TAG, "PPP is background now.");
        return mGppmProvider.backgroundApp(context, context.getPackageName());
    }

    public static boolean notifyForegroundApp(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        PLog.i(TAG, "PPP is foreground now.");
        return mGppmProvider.foregroundApp(context, context.getPackageName());
    }

    public static boolean updateStateTo(Context context, GppmState targetState) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        // The provider's current state is queried only to build this log line.
        PLog.i(TAG, "updateStateTo from " + mGppmProvider.getState(context,
                context.getPackageName()) + " to " + targetState + " E");
        boolean result = targetState.updateState(context);
        PLog.i(TAG, "updateStateTo to " + targetState + " X : result = " + result);

        return result;
    }

    public static boolean updateStateTo(Context context, GppmState targetState, Bundle resultBundle) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        PLog.i(TAG, "updateStateTo from " + mGppmProvider.getState(context,
                context.getPackageName()) + " to " + targetState + " E");
        boolean result = targetState.updateState(context, resultBundle);
        PLog.i(TAG, "updateStateTo to " + targetState + " X : result = " + result);

        return result;
    }

    public static boolean isGPPMEnabled(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            PLog.i(TAG, "GPPM is disabled.");
            return false;
        } else {
            PLog.i(TAG, "GPPM is enabled.");
            return true;
        }
    }

    public static void notifyForceStart(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return;
        }

        PLog.i(TAG, "notifyForceStart");
        mGppmProvider.forceStart(context, context.getPackageName());
    }

    public static void notifyForceStop(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return;
        }

        PLog.i(TAG, "notifyForceStop");
        mGppmProvider.forceStop(context, context.getPackageName());
    }

    /**
     * Returns the provider's answer to requestStart, with resultBundle handed to the provider
     * alongside the request.
     */
    private static boolean requestPermission(Context context, Bundle resultBundle) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        if (mGppmProvider.requestStart(context, context.getPackageName(), resultBundle)) {
            PLog.i(TAG, "requestPermission : success to get permission");
            return true;
        }
        PLog.i(TAG, "requestPermission : fail to get permission");
        return false;
    }

    private static boolean requestPermission(Context context) {
        if (mGppmProvider.isGPPMDisabled(context)) {
            return false;
        }

        if (mGppmProvider.requestStart(context, context.getPackageName())) {
            PLog.i(TAG, "requestPermission : success to get permission");
            return true;
        }
        PLog.i(TAG, "requestPermission : fail to get permission");
        return false;
    }

    public static void requestPermissionEnabled() {
        // Only an armed latch is counted down; a call made while no wait is armed is just logged
        // and does not shorten a later wait.
        if (mWaitForGppmLatch.getCount() == 1) {
            PLog.i(TAG, "requestPermissionEnabled: countDown of WaitForGppmLatch.");
            mWaitForGppmLatch.countDown();
        } else {
            PLog.i(TAG, "requestPermissionEnabled: WaitForGppmLatch is not active.");
        }
    }

    private static void waitUntilRequestPermissionEnabled() {
        PLog.i(TAG, "updateState - Waiting for permission from GPPM.");
        // Each wait arms a new latch and stores it in the static field, so
        // requestPermissionEnabled always targets the most recent wait.
        CountDownLatch latch = mWaitForGppmLatch = new CountDownLatch(1);
        try {
            // Both a timeout and an interruption are only logged and then return, which sends the
            // READY loop back to request permission again.
            if (!latch.await(10000, TimeUnit.MILLISECONDS)) { // 10 seconds
                PLog.i(TAG, "updateState - Timed out 10 sec to wait for permission from GPPM.");
            }
        } catch (InterruptedException e) {
            PLog.w(TAG, "updateState - failed");
        }
    }

    static boolean requestPermissionOnce(Context context) {
        return requestPermission(context);
    }

    static boolean requestPermissionWithBundle(Context context, Bundle bundle) {
        return requestPermission(context, bundle);
    }

    static void waitForPermission() {
        waitUntilRequestPermissionEnabled();
    }

    /**
     * Each constant maps a target state to one provider call; only READY waits and retries.
     */
    public enum GppmState {
        READY {
            @Override
            boolean updateState(Context context) {
                // retry until GPPM grants the start permission
                while (!requestPermissionOnce(context)) {
                    // The loop exits only when permission is granted, so READY always returns true
                    // and can block for as long as the provider keeps refusing.
                    waitForPermission();
                }
                return true;
            }

            @Override
            boolean updateState(Context context, Bundle resultBundle) {
                // Retries the same way, passing the same resultBundle to every permission request.
                while (!requestPermissionWithBundle(context, resultBundle)) {
                    waitForPermission();
                }
                return true;
            }
        },
        STARTED {
            @Override
            boolean updateState(Context context) {
                return mGppmProvider.updateStarted(context, context.getPackageName());
            }
        },
        STOPPING {
            @Override
            boolean updateState(Context context) {
                return mGppmProvider.updateStopping(context, context.getPackageName());
            }
        },
        STOPPED {
            @Override
            boolean updateState(Context context) {
                return mGppmProvider.updateStopped(context, context.getPackageName());
            }
        };

        abstract boolean updateState(Context context);

        /**
         * Only READY overrides this, so the Bundle overload of updateStateTo throws
         * UnsupportedOperationException for any other state after logging its entry line.
         */
        boolean updateState(Context context, Bundle resultBundle) {
            throw new UnsupportedOperationException(
                    "updateState(Context context, Bundle resultBundle) not supported in " + this.name());
        }
    }
}
