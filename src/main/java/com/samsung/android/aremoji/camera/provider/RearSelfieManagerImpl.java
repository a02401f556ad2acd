/*
 * Decides when the camera starts whether the rear-selfie setting should be on, and switches it off
 * again when the lid reports state 1. updateStatus sets tentModeDisabled directly when the launch
 * intent carries a rear_selfie extra or tent mode is unsupported. Otherwise it registers a
 * TentStateManager and blocks up to 100 ms until onTentModeChanged sets the flag under the lock
 * and signals. start installs the lid listener only when that flag is set, and stop releases both
 * managers.
 */
package com.samsung.android.aremoji.camera.provider;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.RearSelfieManager;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.camera.feature.Feature;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  A class responsible for querying lid state and tent mode state and managing all required states towards rear camera.
 */
public class RearSelfieManagerImpl implements RearSelfieManager, TentStateManager.TentStateListener, LidStateManager.LidStateListener {
    private static final String TAG = "RearSelfieManagerImpl";

    private LidStateManager lidStateManager;
    private TentStateManager tentStateManager;

    /**
     * The lock and condition hand the tent-state result from the listener callback thread to the
     * thread blocked in waitForTentModeUpdate.
     */
    private ReentrantLock lock = new ReentrantLock();
    private final Condition tentModeCondition = lock.newCondition();
    /**
     * When true, updateStatus turns rear selfie on and start listens for lid changes.
     */
    private boolean tentModeDisabled = false;

    private CameraSettings cameraSettings;
    private CameraContext cameraContext;

    public RearSelfieManagerImpl(CameraContext cameraContext) {
        this.cameraSettings = cameraContext.getCameraSettings();
        this.cameraContext = cameraContext;
    }

    private void releaseLidStateManager() {
        if (lidStateManager != null) {
            lidStateManager.release();
            lidStateManager = null;
        }
    }

    /**
     * The null check makes a second call a no-op, because both the tent callback and stop call
     * this.
     */
    private synchronized void releaseTentStateManager() {
        if (tentStateManager != null) {
            tentStateManager.unregisterListener();
            tentStateManager = null;
        }
    }

    /**
     * Each call creates and registers a new manager, replacing any earlier reference.
     */
    private synchronized void registerTentStateListener() {
        tentStateManager = new TentStateManager(cameraContext.getContext());
        tentStateManager.registerListener(this);
    }

    private void waitForTentModeUpdate() {
        lock.lock();
        try {
            Log.v(TAG, "waiting...");
            // If no signal arrives within 100 ms, await returns false and tentModeDisabled keeps
            // its previous value. If the callback ran before the wait began, the flag is already
            // set and only the timeout is spent.
            boolean signaled = tentModeCondition.await(100, TimeUnit.MILLISECONDS);
            Log.v(TAG, "waiting...finished." + signaled);
        } catch (InterruptedException e) {
            Log.d(TAG, "waitTentModeListener:" + e);
        } finally {
            lock.unlock();
        }
    }

    /**
     *  Initialize the lid state manager to listen when it opens or closes.
     */
    public void initializeLidStateManager() {
        Log.d(TAG, "initializeLidStateManager");
        // Reusing an existing manager means a repeated call only sets the listener again.
        if (lidStateManager == null) {
            lidStateManager = new LidStateManager(cameraContext.getContext());
        }
        lidStateManager.setListener(this);
    }

    @Override
    public void onLidStateChanged(int state) {
        Log.d(TAG, "onLidStateChanged : " + state);
        // Lid events that arrive while the activity is not running are dropped and leave the
        // setting unchanged.
        if (!cameraContext.isRunning()) {
            Log.w(TAG, "activity is not running, return.");
            return;
        }
        // Only state 1 with rear selfie currently on acts. For example, state 0, or state 1 with
        // rear selfie already off, does nothing.
        if (state == 1 && cameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
            cameraSettings.setRearSelfie(CameraSettings.REAR_SELFIE_OFF);
            cameraContext.restartApplicationForFlexibleDisplay();
        }
    }

    @Override
    public void onTentModeChanged(boolean isTablet) {
        Log.d(TAG, "onTentModeChanged " + isTablet);
        lock.lock();
        try {
            // isTablet is true only for device state 1, which clears the flag; any other state
            // sets it.
            tentModeDisabled = !isTablet;
            tentModeCondition.signalAll();
        } finally {
            lock.unlock();
        }
        // A single report is enough, so the manager is unregistered right after the first
        // callback.
        releaseTentStateManager();
    }

    @Override
    public void start() {
        Log.i(TAG, "start");
        if (tentModeDisabled) {
            initializeLidStateManager();
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        releaseLidStateManager();
        releaseTentStateManager();
    }

    @Override
    public void updateStatus() {
        if (FoldUtil.isRearSelfie(cameraContext.getContext())) {
            // -1 is the default for a missing extra, so any value that is present, including 0,
            // skips the tent-mode query.
            int action = cameraContext.getActivity().getIntent().getIntExtra("rear_selfie", -1);
            if (action != -1) {
                tentModeDisabled = true;
            } else if (Feature.SUPPORT_TENT_MODE) {
                registerTentStateListener();
                waitForTentModeUpdate();
            } else {
                tentModeDisabled = true;
            }
        }

        // The flag is never cleared here, so a value set by an earlier call still turns rear
        // selfie on.
        if (tentModeDisabled) {
            cameraSettings.setRearSelfie(CameraSettings.REAR_SELFIE_ON);
        }
    }
}
