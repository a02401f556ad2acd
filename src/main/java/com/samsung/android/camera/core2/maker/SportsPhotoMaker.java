/*
 * Photo maker for shooting mode 15 that uses YUV preview callbacks, JPEG first-composite pictures
 * and YUV thumbnails. takePicture resolves the capture physical id, checks that the session is
 * CONNECTED and builds request options. The options gain dynamic-shot keys only when the
 * capability supports them. The request is then sent as a single takePicture call to the device.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

class SportsPhotoMaker extends PhotoMakerBase {
    private final static CLog.Tag SPORTS_PHOTO_TAG = new CLog.Tag("SportsPhotoMaker");

    public SportsPhotoMaker(final Handler eventHandler, final Context context) {
        super(eventHandler, context);
        // Formats are set after the super constructor, so they override whatever the base class
        // assigned.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SPORTS_PHOTO_TAG;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(SPORTS_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        // Uses the running physical id, falling back to the capability's camera id, and parses it
        // as an integer. A non-numeric id throws NumberFormatException before the state check
        // runs.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(mCamDevice.getCamCapability().getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        final CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        final CamCapability capability = mCamDevice.getCamCapability();
        // Hint, extra info, physical id and preview target are added only with dynamic-shot
        // support. Device info additionally needs its own capability flag.
        if (capability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (capability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            // Whether the preview is a target of the capture depends on the dynamic-shot extra
            // info.
            requestOptionsBuilder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }
        // The first-composite picture is always requested. A thumbnail is requested only when a
        // thumbnail size has been configured.
        requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);
        requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);
        try {
            mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            // Device failure is wrapped as InvalidOperationException.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        return 15;
    }
}
