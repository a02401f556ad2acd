/*
 * Maker callback that receives a boxed timestamp, a long result array and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ActionShotResultCallback extends MakerCallback {

    void onActionShotResultChanged(Long timestamp, long[] actionShotResults, CamDevice camDevice);
}
