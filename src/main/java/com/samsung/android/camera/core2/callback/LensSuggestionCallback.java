package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief It is invoked when the suggested lens is changed.
 */
public interface LensSuggestionCallback extends MakerCallback {
    /**
     * Return suggested lens type.
     *
     * @param lensSuggestion suggestion information.
     * @param camDevice successful CamDevice
     */
    void onLensSuggestionChanged(Integer lensSuggestion, CamDevice camDevice);
}
