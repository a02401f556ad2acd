/*
 * Connects camera-side callbacks from the maker holder to listeners registered by the app, and
 * posts every notification to the UI thread. registerCallbacks attaches the AF info callback from
 * AeAfManagerImpl, software face detection, human tracking, FR tracking when the multi-avatar
 * feature is on, and the engine's preview state handler. Two inner adapters receive the device
 * events: one converts face bounds into rectangles, and the other fans tracking data out to
 * listeners. Listeners can be changed at any time; face and human tracking each hold one listener,
 * while FR tracking keeps a list.
 */
package com.samsung.android.aremoji.camera.engine;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.util.Log;

import com.samsung.android.aremoji.camera.engine.request.MakerHolder;
import com.samsung.android.aremoji.camera.interfaces.CallbackManager;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.feature.Feature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CallbackManagerImpl implements CallbackManager {
    private AeAfManagerImpl aeAfManager;
    private CommonEngine engine;
    private MakerHolder makerHolder;
    /**
     * Created in the constructor and reused when face detection is switched off and on again.
     */
    private FaceDetectionCallbackManager faceDetectionManager;
    private HumanRecognitionCallbackManager humanRecognitionManager;

    /**
     * Holds a single face detection listener; setting a new one replaces the old one, and null
     * removes it.
     */
    private class FaceDetectionCallbackManager implements SwFaceDetectionEventCallback {
        private SwFaceDetectionListener swFaceDetectionListener = null;

        /**
         * Returns one Rect per face, so an empty face array gives an empty result. Bounds are
         * mapped through the engine's normalized matrix only when isStreamOutput is true and a
         * crop region is given; otherwise they are copied unchanged. The only caller here passes
         * false and null, so bounds are copied as they are.
         */
        private Rect[] convertFacesToRects(boolean isStreamOutput, Face[] faces, Rect cropRegion) {
            Rect[] faceRects = new Rect[faces.length];
            if (faces.length == 0) {
                return faceRects;
            }
            RectF tmpRectF = new RectF();
            Matrix mappingMatrix = null;

            if (isStreamOutput && cropRegion != null) {
                mappingMatrix = engine.getNormalizedMatrix(cropRegion);
            }

            for (int i = 0; i < faces.length; i++) {
                faceRects[i] = new Rect(faces[i].getBounds());
                if (mappingMatrix != null) {
                    tmpRectF.set(faces[i].getBounds());
                    mappingMatrix.mapRect(tmpRectF);
                    // roundOut widens to whole pixels, so left 10.2 and right 20.7 become 10 and
                    // 21.
                    tmpRectF.roundOut(faceRects[i]);
                }
            }

            return faceRects;
        }

        private void notifySwFaceDetection(Rect[] faceRects) {
            // Copying the field into a local keeps a concurrent change to null from landing
            // between the check and the call.
            SwFaceDetectionListener listener = swFaceDetectionListener;
            if (listener != null) {
                listener.onSwFaceDetection(faceRects);
            }
        }

        @Override
        public void onSwFaceDetection(Face[] faces, CamDevice camDevice) {
            final Rect[] faceRects = convertFacesToRects(false, faces, null);
            engine.postToUiThread(() -> notifySwFaceDetection(faceRects));
        }

        void setSwFaceDetectionListener(SwFaceDetectionListener listener) {
            swFaceDetectionListener = listener;
        }
    }

    private class HumanRecognitionCallbackManager implements HumanTrackingEventCallback, FRTrackingEventCallback{
        private HumanTrackingListener humanTrackingListener = null;
        /**
         * Copy-on-write lets listeners be added or removed while a notification is iterating over
         * them, without a ConcurrentModificationException.
         */
        private List<FRTrackingListener> frTrackingListeners = new CopyOnWriteArrayList<>();

        private void notifyFRTrackingData(int[] sortedOriginData, byte[] sortedID, Rect[] sortedRect) {
            for (FRTrackingListener listener : frTrackingListeners) {
                listener.onFRTrackingData(sortedOriginData, sortedID, sortedRect);
            }
        }

        private void notifyHumanTrackingData(byte[] sortedID) {
            HumanTrackingListener listener = humanTrackingListener;
            if (listener != null) {
                listener.onHumanTrackingData(sortedID);
            }
        }


        /**
         * The contains check keeps a listener from being notified twice when it registers twice.
         */
        void addFRTrackingListener(FRTrackingListener listener) {
            if (!frTrackingListeners.contains(listener)) {
                frTrackingListeners.add(listener);
            }
        }

        void setHumanTrackingListener(HumanTrackingListener listener) {
            this.humanTrackingListener = listener;
        }

        void removeFRTrackingListener(FRTrackingListener listener) {
            frTrackingListeners.remove(listener);
        }

        @Override
        public void onFRTrackingData(int[] sortedOriginData, byte[] sortedID, Rect[] sortedRect, Rect[] faceRect, CamDevice camDevice) {
            engine.postToUiThread(() -> notifyFRTrackingData(sortedOriginData, sortedID, sortedRect));
        }

        @Override
        public void onHumanTrackingData(byte[] sortedID, Rect[] sortedRect, Rect[] faceRect, CamDevice camdevice) {
            // Only the sorted IDs reach the listener; the rectangles are not forwarded.
            engine.postToUiThread(() -> notifyHumanTrackingData(sortedID));
        }
    }

    /**
     * Both adapters exist from construction, but nothing is attached to the device until
     * registerCallbacks runs.
     */
    CallbackManagerImpl(CommonEngine engine, AeAfManagerImpl aeAfManager) {
        this.engine = engine;
        this.makerHolder = engine.getMakerHolder();
        this.aeAfManager = aeAfManager;
        this.faceDetectionManager = new FaceDetectionCallbackManager();
        this.humanRecognitionManager = new HumanRecognitionCallbackManager();
    }

    /**
     * FR tracking reuses the same adapter as human tracking and is attached only when
     * Feature.SUPPORT_MULTI_AVATAR is set.
     */
    void registerCallbacks()
    {
        updateAfInfoCallback(true);
        enableSwFaceDetectionEventCallback(true);
        makerHolder.setHumanTrackingEventCallback(humanRecognitionManager);
        if (Feature.SUPPORT_MULTI_AVATAR)
            makerHolder.setFRTrackingEventCallback(humanRecognitionManager);
        makerHolder.setPreviewStateCallback(engine.getRequestEventManager());
    }

    @Override
    public void enableSwFaceDetectionEventCallback(boolean enable) {
        // The callback and the private ENABLE_SW_FACE_DETECTION setting are switched together;
        // passing false detaches the adapter with null.
        makerHolder.setSwFaceDetectionEventCallback(enable ? faceDetectionManager : null);
        engine.setMakerPrivateSetting(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, enable);
    }

    private void updateAfInfoCallback(boolean enable) {
        makerHolder.setAfInfoCallback(enable ? aeAfManager.getAfInfoCallback() : null);
    }

    /**
     * Only logs; no flags are reset here.
     */
    void resetFlags() {
        Log.v("CallbackManager", "resetFlags");
    }

    @Override
    public void registerFRTrackingListener(FRTrackingListener listener) {
        humanRecognitionManager.addFRTrackingListener(listener);
    }

    @Override
    public void setHumanTrackingListener(HumanTrackingListener listener) {
        humanRecognitionManager.setHumanTrackingListener(listener);
    }

    @Override
    public void setSwFaceDetectionListener(SwFaceDetectionListener listener) {
        faceDetectionManager.setSwFaceDetectionListener(listener);
    }

    @Override
    public void unregisterFRTrackingListener(FRTrackingListener listener) {
        humanRecognitionManager.removeFRTrackingListener(listener);
    }

}
