package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Callback to notify preview request status such as applied and error.
 */
public interface PreviewStateCallback extends MakerCallback {
    /**
     * Notify that preview request is applied.
     *
     * @param previewRequestId applied preview request ID
     * @param camDevice successful CamDevice
     */
    void onPreviewRequestApplied(int previewRequestId, CamDevice camDevice);

    /**
     * Notify that preview request error occurred.
     *
     * @param previewRequestId preview request ID
     * @param camDevice successful CamDevice
     */
    void onPreviewRequestError(int previewRequestId, CamDevice camDevice);

    /**
     * Notify that preview request is removed.
     *
     * @param previewRequestId removed preview request ID
     * @param camDevice successful CamDevice
     */
    void onPreviewRequestRemoved(int previewRequestId, CamDevice camDevice);
}
