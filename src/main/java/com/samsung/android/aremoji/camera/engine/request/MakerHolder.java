/*
 * Holds the current maker, the pending connection info, a dedicated callback HandlerThread and the
 * settings object for the connected maker. Every callback setter, and getHandler, passes
 * callbackHandler, which is null until startCallbackHandler and again after stopCallbackHandler,
 * so the thread is started before callbacks are registered or a device is connected. The callback
 * setters also dereference makerInterface, so setMaker must come first. The MakerStateCallback
 * forwards each connection event to MakerEventListener, creates MakerPublicSettings on connect and
 * clears it on disconnect or failure. Only publicSettings is guarded by lock.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;

/**
 * Holding current maker and connection information
 */
public class MakerHolder {
    /**
     * Guards only publicSettings, which the state callback writes on the callback thread while
     * other code reads it through getPublicSettings.
     */
    private final Object lock = new Object();
    private MakerInterface makerInterface;
    /**
     * Null until a device connects, and reset to null on disconnect or connect failure.
     */
    private MakerPublicSettings publicSettings;
    /**
     * Set before ConnectMakerRequest runs; that request reads it once and then clears it.
     */
    private MakerConnectionInfo connectionInfo;
    private MakerEventListener eventListener;
    private HandlerThread callbackThread;
    private Handler callbackHandler;

    public interface MakerEventListener {
        void onConnected();
        void onConnectFailed();
        void onDisconnected();
    }

    public MakerHolder(MakerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /* package */ MakerPublicSettings getPublicSettings() {
        synchronized (lock) {
            // A null result is only logged and still returned, so callers must handle null.
            if (publicSettings == null) {
                Log.w("MakerHolder", "getMakerPublicSettings : mMakerSettings is null!");
            }

            return publicSettings;
        }
    }

    /* package */ void setMaker(MakerInterface maker) {
        // A null maker is rejected up front, so later calls on makerInterface do not hit a null
        // reference from this setter.
        if (maker == null) {
            throw new IllegalArgumentException("currentMaker is null");
        }

        this.makerInterface = maker;
    }

    public void setFRTrackingEventCallback(FRTrackingEventCallback cb) {
        Log.d("MakerHolder", "setFRTrackingEventCallback");
        this.makerInterface.setFRTrackingEventCallback(cb, callbackHandler);
    }

    public void setHumanTrackingEventCallback(HumanTrackingEventCallback cb) {
        Log.d("MakerHolder", "setHumanTrackingEventCallback");
        this.makerInterface.setHumanTrackingEventCallback(cb, callbackHandler);
    }

    public void startCallbackHandler() {
        // Calling again while the thread exists does nothing, so one thread and handler serve all
        // callbacks.
        if (callbackThread != null) {
            return;
        }

        Log.d("MakerHolder", "startCallbackHandler");
        callbackThread = new HandlerThread("CamDeviceCallbackThread");
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper());
    }

    public void stopCallbackHandler() {
        Log.v("MakerHolder", "stopCallbackHandler E");

        if (callbackThread != null) {
            // quitSafely lets messages already due run before the looper ends, and join waits
            // until the thread has finished.
            callbackThread.quitSafely();

            try {
                callbackThread.join();
            } catch (InterruptedException ignored) {

            }

            // Cleared even if join was interrupted, so a later startCallbackHandler creates a new
            // thread.
            callbackThread = null;
            callbackHandler = null;
        }
        Log.v("MakerHolder", "stopCallbackHandler X");
    }

    private MakerStateCallback makerStateCallback = new MakerStateCallback() {
        @Override
        public void onCamDeviceConnected(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceConnected : " + maker.getClass().getSimpleName());
            synchronized (lock) {
                // Each connection gets a new settings object wrapping the maker that just
                // connected.
                publicSettings = new MakerPublicSettings(maker);
            }

            eventListener.onConnected();
        }

        @Override
        public void onCamDeviceReady(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceReady : " + maker.getClass().getSimpleName());
        }

        @Override
        public void onCamDeviceDisconnected(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceDisconnected : " + maker.getClass().getSimpleName());
            // The listener runs before the settings are cleared, so getPublicSettings still
            // returns the old object inside onDisconnected.
            eventListener.onDisconnected();

            synchronized (lock) {
                publicSettings = null;
            }
        }

        @Override
        public void onCamDeviceConnectFailed(MakerInterface maker, CamDevice camDevice) {
            Log.e("MakerHolder", "onCamDeviceConnectFailed : " + maker.getClass().getSimpleName());
            // Same order as disconnect: the listener is notified first, then the settings are
            // dropped.
            eventListener.onConnectFailed();

            synchronized (lock) {
                publicSettings = null;
            }
        }
    };

    /* package */ Handler getHandler() {
        // Null when the callback thread is not running.
        return callbackHandler;
    }

    public void dumpLastCaptureResult() {
        this.makerInterface.dumpLatestRepeatingCaptureResult();
    }

    /* package */ MakerConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /* package */ MakerInterface getMaker() {
        return makerInterface;
    }

    /* package */ MakerStateCallback getStateCallback() {
        return makerStateCallback;
    }

    /* package */ void setConnectionInfo(MakerConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setAfInfoCallback(AfInfoCallback cb) {
        this.makerInterface.setAfInfoCallback(cb, callbackHandler);
    }

    public void setFaceDetectionCallback(FaceDetectionInfoCallback cb) {
        this.makerInterface.setFaceDetectionInfoCallback(cb, callbackHandler);
    }

    public void setPreviewStateCallback(PreviewStateCallback cb) {
        this.makerInterface.setPreviewStateCallback(cb, callbackHandler);
    }

    public void setSwFaceDetectionEventCallback(SwFaceDetectionEventCallback cb) {
        this.makerInterface.setSwFaceDetectionEventCallback(cb, callbackHandler);
    }
}
