package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Rect;

/**
 * @brief Camera callback interface, such as {@code HumanTrackingListener} and
 * {@code FRTrackingListener}
 */

public interface CallbackManager {


    /**
     * @brief Interface used to get the human tracking data.
     */
    interface HumanTrackingListener {
        /**
         * Called when human tracking data is available.
         *
         * @param detectedMask the result mask of detected humans
         */
        void onHumanTrackingData(byte[] detectedMask);
    }

    /**
     * @fn void setHumanTrackingListener(CallbackManager.HumanTrackingListener
     * listener)
     * @brief Set the callback for human tracking event.
     */
    void setHumanTrackingListener(HumanTrackingListener listener);

    /**
     * @brief Interface used to get front camera facial recognition tracking
     * data.
     */
    interface FRTrackingListener {
        /**
         * @brief This callback will be called once in every frame if
         * registered.
         *
         * @param ids The Ids of the faces
         * @param scores face scores
         * @param faceRects face rects
         */
        void onFRTrackingData(int[] ids, byte[] scores, Rect[] faceRects);
    }

    /**
     * @fn void registerFRTrackingListener(FRTrackingListener l)
     * @brief Register the tracking listener
     */
    void registerFRTrackingListener(FRTrackingListener l);

    /**
     * @fn void unregisterFRTrackingListener(FRTrackingListener l)
     * @brief Unregister the tracking listener
     */
    void unregisterFRTrackingListener(FRTrackingListener l);

    /**
     * @brief Interfaces used to get software camera face detection data.
     */
    interface SwFaceDetectionListener {
        /**
         * @brief This callback will be called once in every frame.
         *
         * @param faces face array
         * @return true if the detection's result is consumed
         */
        boolean onSwFaceDetection(final Rect[] faces);
    }

    /**
     * setSwFaceDetectionListener instance
     *
     * @param listener SwFaceDetectionListener instance to treat callback
     */
    void setSwFaceDetectionListener(SwFaceDetectionListener listener);

    /**
     * @fn void enableSwFaceDetectionEventCallback(boolean enable)
     *
     * @brief enable/disable software face detection event
     */
    void enableSwFaceDetectionEventCallback(final boolean enable);


}
