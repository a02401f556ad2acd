/*
 * Declares the panorama listener: sweep direction and guide rectangle changes, live preview and UI
 * image bytes, move-slowly and maximum-frame notices, stitching progress, the result Uri, capture
 * completion and errors.
 */
package com.samsung.android.camera.core2.callback;

import android.net.Uri;

import com.samsung.android.camera.core2.CamDevice;

public interface PanoramaEventCallback extends MakerCallback {

    void onDirectionChanged(int direction, CamDevice camDevice);

    void onRectChanged(int rectIndex, int rectState, CamDevice camDevice);

    void onLivePreviewData(byte[] data, CamDevice camDevice);

    void onUIImageData(byte[] data, CamDevice camDevice);

    void onMoveSlowly(CamDevice camDevice);

    void onCapturedMaxFrames(CamDevice camDevice);

    void onProgressStitching(int progress, CamDevice camDevice);

    void onCaptureResult(Uri uri, CamDevice camDevice);

    void onCaptured(CamDevice camDevice);

    void onError(int error, CamDevice camDevice);

}
