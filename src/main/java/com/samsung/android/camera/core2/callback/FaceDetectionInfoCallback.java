package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceDetectionInfoCallback extends MakerCallback {

    /**
     * The fields are final, so the references never change. The face array is still shared, so its
     * contents can change elsewhere.
     */
    class FaceDetectionInfo {

        private final Face[] mFaces;
        private final Rect mCropRegion;

        /**
         * Neither argument is checked, so null is stored and returned as given.
         */
        public FaceDetectionInfo(Face[] faces, Rect cropRegion) {
            mFaces = faces;
            mCropRegion = cropRegion;
        }

        public Rect getCropRegion() {
            return mCropRegion;
        }

        public Face[] getFaces() {
            return mFaces;
        }
    }


    /**
     * Callback from Maker
     *
     * @param frameNumber       Requested frame
     * @param faceDetectionInfo Face detection metadata
     * @param camDevice         Camera requested this event
     */
    void onFaceDetection(Long frameNumber, FaceDetectionInfo faceDetectionInfo,
            CamDevice camDevice);
}
