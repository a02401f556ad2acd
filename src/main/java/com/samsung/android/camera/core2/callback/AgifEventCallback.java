/*
 * Declares listener methods for a burst picture run: an int result at start and at completion, the
 * output Uri and its Size, errors and progress, each with its CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.net.Uri;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;

public interface AgifEventCallback extends MakerCallback {

    void onAgifBurstPictureCompleted(int ret, CamDevice camDevice);

    void onAgifBurstPictureStarted(int ret, CamDevice camDevice);

    void onCaptureResult(Uri outputUri, Size size, CamDevice camDevice);

    void onError(int error, CamDevice camDevice);

    void onProgress(int progress, CamDevice camDevice);

}
