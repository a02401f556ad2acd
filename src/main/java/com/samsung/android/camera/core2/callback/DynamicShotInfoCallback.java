/*
 * Declares the listener for per-frame dynamic shot data, plus the constant 0 that names the single
 * dynamic shot mode.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

public interface DynamicShotInfoCallback extends MakerCallback {

    int DYNAMIC_SHOT_MODE_SINGLE = 0;

    void onDynamicShotInfoChanged(Long frameNumber, DynamicShotInfo dynamicShotInfo,
            CamDevice camDevice);

}
