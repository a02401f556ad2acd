/*
 * Reports a scene detection event with a scene index and an array of longs. The constants are
 * positions in that array: timestamp at 0, scene index at 1, confidence score at 2, and the
 * region's left, top, width and height at 3 through 6.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SceneDetectionEventCallback extends MakerCallback {

    void onSceneDetectionEvent(@SceneDetectionEventSceneIndex int sceneIndex, long[] sceneDetectionInfo, CamDevice camDevice);

    @Retention(RetentionPolicy.SOURCE)
    @interface SceneDetectionEventSceneIndex {
    }

    int SCENE_DETECTION_INFO_INDEX_TIMESTAMP = 0;
    int SCENE_DETECTION_INFO_INDEX_SCENE_INDEX = 1;
    int SCENE_DETECTION_INFO_INDEX_CONFIDENCE_SCORE = 2;
    int SCENE_DETECTION_INFO_INDEX_ROI_LEFT = 3;
    int SCENE_DETECTION_INFO_INDEX_ROI_TOP = 4;
    int SCENE_DETECTION_INFO_INDEX_ROI_WIDTH = 5;
    int SCENE_DETECTION_INFO_INDEX_ROI_HEIGHT = 6;
}
