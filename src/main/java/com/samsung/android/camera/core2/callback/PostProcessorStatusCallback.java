/*
 * Declares one listener method that reports a changed post-processor sequence count.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface PostProcessorStatusCallback extends MakerCallback {

    void onPostProcessorSequenceCountChanged(int sequenceCount, CamDevice camDevice);

}
