/*
 * Sets up the PRO video maker so that main preview callback frames are YUV and first compressed
 * pictures are JPEG, and makes one extra repeating setting available that changes the extra
 * surface update rate. The executor map is built lazily by taking the superclass map once and
 * adding the extra-surface entry to it. takePicture chooses a capture physical id and requires a
 * CONNECTED session. It then sends one still request, with an optional preview target, for a
 * single first compressed picture, and wraps device failures in InvalidOperationException.
 */
package com.samsung.android.camera.core2.maker;

import static com.samsung.android.camera.core2.maker.MakerUtils.CamDeviceSessionState.CONNECTED;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;

import java.util.HashMap;
import java.util.Optional;

/**
 * PRO video mode. Supports an extra surface whose update rate can be changed,
 * and captures still images as first compressed (JPEG) pictures.
 */
class ProVideoMaker extends VideoMakerBase {

    private static final CLog.Tag PRO_VIDEO_TAG = new CLog.Tag(ProVideoMaker.class.getSimpleName());

    public ProVideoMaker(Handler handler, Context applicationContext) {
        super(handler, applicationContext);

        // Frame format configuration for preview, record, capture.

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        // primary compressed image callback is used for capturing JPEG image
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public int getMakerShootingMode() {
        return 35;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return PRO_VIDEO_TAG;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // The map is built only on the first call and the same instance is returned afterwards, so
        // the extra-surface entry is added once and stays on top of the inherited entries.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // Handle fps setting change to extra surface
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.EXTRA_SURFACE_UPDATING_RATE, value -> setExtraSurfaceUpdateRate((FrameRate) value));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(PRO_VIDEO_TAG, "takePicture dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        CamCapability primaryCameraCapability = mCamDevice.getCamCapability();
        // Uses the running physical id when one is set, otherwise the primary camera id; either
        // string must parse as an int or Integer.parseInt throws NumberFormatException.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(primaryCameraCapability.getCameraId()));
        getCamDeviceSessionState().checkState(CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();

        // The physical id is only sent when the device reports dynamic shot info support;
        // otherwise the request carries no physical id key.
        if (primaryCameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }

        try {
            // The preview target is added to the still request unless the device reports that
            // video snapshots run without preview.
            if (!mCamDevice.getCamCapability().getSamsungFeatureNoPreviewVideoSnap()) {
                requestOptionsBuilder.setPreview(true);
            }

            // PRO video mode still image is JPEG-based first compressed image.
            requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);

            mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            // Device-level failures reach callers as InvalidOperationException with the original
            // exception as cause.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }
}
