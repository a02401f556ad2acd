/*
 * Maker callback that reports an int light condition for a CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface StarEffectEventCallback extends MakerCallback {

    void onLightDetected(int lightCondition, CamDevice camDevice);
}
