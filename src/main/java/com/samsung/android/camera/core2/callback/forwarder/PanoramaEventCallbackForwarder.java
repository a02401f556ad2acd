/*
 * Forwards panorama events to a wrapped listener on a Handler thread: capture results, direction
 * and rectangle changes, stitching progress, preview and UI image bytes, and errors. newInstance
 * returns null for a null listener. Unlike the other forwarders, every method here queues its
 * lambda with postDelayed, mForwardToken and a zero delay, so every pending panorama event carries
 * that same token.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.net.Uri;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;

public class PanoramaEventCallbackForwarder extends CallbackForwarder<PanoramaEventCallback>
        implements PanoramaEventCallback {
    private PanoramaEventCallbackForwarder(PanoramaEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static PanoramaEventCallbackForwarder newInstance(PanoramaEventCallback callback, Handler handler) {
        return callback == null ? null : new PanoramaEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onCaptureResult(Uri uri, CamDevice camDevice) {
        // A zero delay queues the lambda to run as soon as possible, like post. The mForwardToken
        // tag lets Handler.removeCallbacksAndMessages(mForwardToken) drop all pending panorama
        // events at once while leaving other messages on the same Handler alone.
        mHandler.postDelayed(() -> mTarget.onCaptureResult(uri, camDevice), mForwardToken, 0);
    }

    @Override
    public void onCaptured(CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onCaptured(camDevice), mForwardToken, 0);
    }

    @Override
    public void onCapturedMaxFrames(CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onCapturedMaxFrames(camDevice), mForwardToken, 0);
    }

    @Override
    public void onDirectionChanged(int direction, CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onDirectionChanged(direction, camDevice), mForwardToken, 0);
    }

    @Override
    public void onError(int error, CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onError(error, camDevice), mForwardToken, 0);
    }

    @Override
    public void onLivePreviewData(byte[] data, CamDevice camDevice) {
        // The byte array is passed by reference. If the producer reuses it for the next frame
        // before this post runs, the listener reads the newer bytes.
        mHandler.postDelayed(() -> mTarget.onLivePreviewData(data, camDevice), mForwardToken, 0);
    }

    @Override
    public void onMoveSlowly(CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onMoveSlowly(camDevice), mForwardToken, 0);
    }

    @Override
    public void onProgressStitching(int processingImages, CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onProgressStitching(processingImages, camDevice), mForwardToken, 0);
    }

    @Override
    public void onRectChanged(int rectIndex, int rectState, CamDevice camDevice) {
        // Both ints are captured as values at call time, so later state changes cannot alter what
        // this post delivers.
        mHandler.postDelayed(() -> mTarget.onRectChanged(rectIndex, rectState, camDevice), mForwardToken, 0);
    }

    @Override
    public void onUIImageData(byte[] data, CamDevice camDevice) {
        mHandler.postDelayed(() -> mTarget.onUIImageData(data, camDevice), mForwardToken, 0);
    }
}
