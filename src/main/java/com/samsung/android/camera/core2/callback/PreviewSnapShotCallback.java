/*
 * Reports a preview snapshot as a ByteBuffer with its preview size and device, or reports an error
 * for that device.
 */
package com.samsung.android.camera.core2.callback;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;

import java.nio.ByteBuffer;

public interface PreviewSnapShotCallback extends MakerCallback {

    void onPreviewSnapShotTaken(ByteBuffer data, Size previewSize, CamDevice camDevice);

    void onError(CamDevice camDevice);
}
