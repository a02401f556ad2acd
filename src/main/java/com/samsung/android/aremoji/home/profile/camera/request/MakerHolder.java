/*
 * Owns the maker shared by the profile camera requests, the background thread and handler on which
 * maker callbacks run, the connection info passed from the prepare step to the connect step, and
 * the public settings wrapper. The maker's state callback creates the settings wrapper when the
 * camera device connects, drops it on disconnect or on a failed connect, and forwards each event
 * to the listener. Call order matters: startCallbackHandler before requests that pass the handler,
 * setMaker before any callback setter or dump, and stopCallbackHandler at the end.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;

public class MakerHolder {
    private final MakerEventListener listener;
    /**
     * Guards publicSettings, which the state callback writes on the callback thread while requests
     * read it through getPublicSettings.
     */
    private final Object lock = new Object();
    private MakerInterface maker;
    private MakerPublicSettings publicSettings;
    private MakerConnectionInfo connectionInfo;
    private HandlerThread callbackThread;
    private Handler callbackHandler;

    /**
     * ConnectMakerRequest passes this callback to the maker together with the callback handler.
     */
    private final MakerStateCallback stateCallback = new MakerStateCallback() {
        @Override
        public void onCamDeviceConnected(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceConnected : " + maker.getClass().getSimpleName());
            synchronized (lock) {
                // The wrapper is built before the listener is told, so a listener reacting to
                // onConnected already finds settings available.
                publicSettings = new MakerPublicSettings(maker);
            }
            listener.onConnected();
        }

        @Override
        public void onCamDeviceDisconnected(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceDisconnected : " + maker.getClass().getSimpleName());
            // Here the listener is notified first and the settings are cleared afterwards, so
            // until this block runs getPublicSettings still returns the old wrapper.
            listener.onDisconnected();
            synchronized (lock) {
                publicSettings = null;
            }
        }

        @Override
        public void onCamDeviceReady(MakerInterface maker, CamDevice camDevice) {
            Log.d("MakerHolder", "onCamDeviceReady : " + maker.getClass().getSimpleName());
        }
        @Override
        public void onCamDeviceConnectFailed(MakerInterface maker, CamDevice camDevice) {
            Log.e("MakerHolder", "onCamDeviceConnectFailed : " + maker.getClass().getSimpleName());
            listener.onConnectFailed();
            synchronized (lock) {
                publicSettings = null;
            }
        }
    };

    public static interface MakerEventListener {
        void onConnected();
        void onDisconnected();
        void onConnectFailed();
    }

    public MakerHolder(MakerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null, with a warning, before the first connection and after a disconnect or a failed
     * connect; callers such as PrepareStartPreviewRequest must check for it.
     */
    MakerPublicSettings getPublicSettings() {
        synchronized (lock) {
            if (publicSettings == null) {
                Log.w("MakerHolder", "getMakerPublicSettings : mMakerSettings is null!");
            }
            return publicSettings;
        }
    }

    void setMaker(MakerInterface maker) {
        // A null maker is rejected here, so a failed factory call shows up at once and not at a
        // later use.
        if (maker == null) {
            throw new IllegalArgumentException("currentMaker is null");
        }
        this.maker = maker;
    }

    public void setHumanTrackingEventCallback(HumanTrackingEventCallback callback) {
        Log.d("MakerHolder", "setHumanTrackingEventCallback");
        // Requires setMaker to have run; the callback is registered with the current
        // callbackHandler, which is null if the thread has not been started.
        maker.setHumanTrackingEventCallback(callback, callbackHandler);
    }

    public void startCallbackHandler() {
        // Calling again while the thread exists does nothing, so repeated starts keep one thread
        // and one handler.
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
            // quitSafely lets messages already due be handled before the looper stops, and join
            // waits for the thread to end, so no callback runs on it after this method returns.
            callbackThread.quitSafely();
            try {
                callbackThread.join();
            } catch (InterruptedException ignore) {}
            callbackThread = null;
            callbackHandler = null;
        }
        Log.v("MakerHolder", "stopCallbackHandler X");
    }

    Handler getCallbackHandler() {
        return callbackHandler;
    }

    public void dumpLastCaptureResult() {
        maker.dumpLatestRepeatingCaptureResult();
    }

    MakerConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    MakerInterface getMaker() {
        return maker;
    }

    MakerStateCallback getStateCallback() {
        return stateCallback;
    }

    void setConnectionInfo(MakerConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * Like the other callback setters, this needs setMaker first and registers on the current
     * callback handler.
     */
    public void setAfInfoCallback(AfInfoCallback afInfoCallback) {
        this.maker.setAfInfoCallback(afInfoCallback, callbackHandler);
    }
    public void setFaceDetectionCallback(FaceDetectionInfoCallback faceDetectionInfoCallback) {
        this.maker.setFaceDetectionInfoCallback(faceDetectionInfoCallback, callbackHandler);
    }
    public void setPreviewStateCallback(PreviewStateCallback previewStateCallback) {
        this.maker.setPreviewStateCallback(previewStateCallback, callbackHandler);
    }
    public void setSwFaceDetectionEventCallback(SwFaceDetectionEventCallback swFaceDetectionEventCallback) {
        this.maker.setSwFaceDetectionEventCallback(swFaceDetectionEventCallback, callbackHandler);
    }
}
