package com.samsung.android.camera.core2.callback;

import android.net.Uri;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * Does not extend MakerCallback. Shutter is keyed by a timestamp, and the picture, processing and
 * post-processing results each have their own method.
 */
public interface PictureCallback {

    /**
     * Invoked on shutter
     *
     * @param timestamp Associated picture shot time
     * @param camDevice Camera requested this event
     */
    void onShutter(Long timestamp, CamDevice camDevice);

    /**
     * Invoked on picture taken by server
     *
     * @param data Picture data
     * @param pictureDataInfo Picture data information
     * @param camDevice Camera requested this event
     */
    void onPictureTaken(ByteBuffer data, PictureDataInfo
            pictureDataInfo, CamDevice camDevice);

    /**
     * Invoked when error occurs on server
     *
     * @param reason Error reason
     * @param camDevice Camera requested this event
     */
    void onError(@ErrorReason int reason, CamDevice camDevice);

    /**
     * Source-only marker for the reason passed to onError. The two ERROR_REASON_* constants below
     * are the values declared for it, but nothing checks them at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorReason {

    }


    /**
     * Reason for this event
     */
    int ERROR_REASON_ERROR = 0;
    /**
     * Distinct from the generic error value 0, so implementations can handle a flushed request
     * apart from a failure.
     */
    int ERROR_REASON_FLUSHED = 1;

    /**
     * Progress is a plain int, and no range is enforced here.
     */
    void onProgress(int progress, CamDevice camDevice);

    void onProcessingFrameCollected(int processingCount, CamDevice camDevice);

    void onProcessingPictureTaken(ByteBuffer data, PictureDataInfo
            pictureDataInfo, CamDevice camDevice);

    void onPostProcessingFrameCollectionCompleted(CamDevice camDevice);

    void onPostProcessingFrameCollectionStopped(CamDevice camDevice);

    /**
     * Invoked when post processing engine sends its result
     *
     * @param file post processing result data
     * @param camDevice Camera requested this event
     */
    void onPostProcessingPictureTaken(File file, CamDevice camDevice);

    /**
     * Invoked on draft picture taken by server (for DraftMode)
     *
     * @param file Picture file
     * @param tempPictrueFile Temp picture file
     * @param camDevice Camera requested this event
     */
    void onDraftPostProcessingPictureTaken(Uri file, File tempPictrueFile, CamDevice camDevice);

    /**
     * Carries no reason code, unlike onError.
     */
    void onPostProcessingError(CamDevice camDevice);

}
