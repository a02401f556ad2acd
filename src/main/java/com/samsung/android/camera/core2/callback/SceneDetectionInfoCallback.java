package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @brief It will be called when scene detection info is changed.
 */
public interface SceneDetectionInfoCallback extends MakerCallback {
    /**
     * Source-retained marker for the sceneIndex argument of onSceneDetectionInfo; it lists no
     * allowed values and is discarded by the compiler, so callers get no checking from it.
     */
    @Retention(RetentionPolicy.SOURCE)
    /**
     * Used with {@link #onSceneDetectionInfo}
     */
    @interface SceneDetectionInfoSceneIndex {
    }

    /**
     * Called when scene detection information is changed.
     *
     * @param frameNumber frame number
     * @param sceneIndex scene value.
     * @param sceneDetectionInfo Scene detection information.
     * @param camDevice successful CamDevice
     */
    void onSceneDetectionInfo(Long frameNumber, @SceneDetectionInfoSceneIndex int sceneIndex,
                              long[] sceneDetectionInfo, CamDevice camDevice);
}
