/*
 * Beauty photo maker variant that differs only in its log tag, its shooting mode and its private
 * preview surface. The surface wraps the given preview surface in a native private surface set to
 * NV21, with a scaling mode and an orientation derived from the sensor orientation.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.NativeUtils;

import java.util.Objects;

/**
 * Beauty photo maker for selfies taken with the rear camera. <br>
 */
class RearCamSelfiePhotoMaker extends BeautyPhotoMaker {

    private static final CLog.Tag REAR_CAM_SELFIE_PHOTO_TAG = new CLog.Tag(RearCamSelfiePhotoMaker.class.getSimpleName());

    public RearCamSelfiePhotoMaker(Handler handler, Context context) {
        super(handler, context);
    }

    @Override
    protected Surface createPrivatePreviewSurface(Surface previewSurface, CamCapability camCapability, int lensFacing) {
        // The lensFacing argument is not used: 0 is logged and passed to setSurfaceOrientation in
        // its place.
        CLog.v(REAR_CAM_SELFIE_PHOTO_TAG,
                "createPrivatePreviewSurface - %s, lensFacing %d, sensorOrientation %d",
                previewSurface, 0, camCapability.getSensorOrientation());

        Surface privateSurface = null;
        // A null preview surface returns null without any native calls.
        if (previewSurface != null) {
            try {
                privateSurface = NativeUtils.createPrivateSurface(previewSurface);

                // set the default format======================================================
                NativeUtils.setSurfaceFormat(privateSurface, ImageFormat.NV21, true);

                // set the buffer scaling mode================================================
                NativeUtils.setScalingMode(privateSurface, 1);

                // set orientation of preview buffer =========================================
                NativeUtils.setSurfaceOrientation(
                        privateSurface,
                        0, Objects.requireNonNull(camCapability.getSensorOrientation())
                );

            } catch (NativeUtils.BufferQueueAbandonedException e) {
                // If any native step fails, the partly configured private surface is released
                // before the failure is rethrown as IllegalArgumentException, so the caller never
                // receives a half-set-up surface.
                if (privateSurface != null) {
                    privateSurface.release();
                }
                throw new IllegalArgumentException("set attribute for privatePreviewSurface fail - " + e);
            }
        }

        return privateSurface;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return REAR_CAM_SELFIE_PHOTO_TAG;
    }

    /**
     * Return shooting mode of maker
     */
    @Override
    public int getMakerShootingMode() {
        return 27;
    }
}
