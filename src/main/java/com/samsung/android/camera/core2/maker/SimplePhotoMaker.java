/*
 * Takes a single composite photo with no preview-side processing. takePicture adds dynamic-shot
 * keys when the device supports them and requests a COMP picture, whose type comes from getPicType
 * using the dynamic-shot info and the DFov stream type. Setting a main preview callback is always
 * rejected.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

class SimplePhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag SIMPLE_PHOTO_TAG = new CLog.Tag(SimplePhotoMaker.class.getSimpleName());

    public SimplePhotoMaker(Handler cameraHandler, Context appContext) {
        super(cameraHandler, appContext);
        // Only the first composite picture format is set here; no preview or thumbnail formats are
        // configured by this maker.
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo,
                                         WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(SIMPLE_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);

        // This check makes a null dynamicShotInfo fail on every device, not only those with
        // dynamic-shot support, since getPicType also receives it.
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");

        CamCapability camCapability = mCamDevice.getCamCapability();

        // Uses the running physical camera if one is set, else the logical id; a non-numeric id
        // throws NumberFormatException.
        String physicalId = Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId());
        mCapturePhysicalId = Integer.parseInt(physicalId);
        // Throws if the session is not connected; mCapturePhysicalId has already been updated by
        // then.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder optionsBuilder = CamDeviceRequestOptions.createRequestOptions();

        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            final boolean needPreviewTarget = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo());
            optionsBuilder.setPreview(needPreviewTarget);
            optionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }

        // SimplePhotoMaker only does comp picture
        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
        // The picture type depends on the dynamic-shot info and the current DFov stream type,
        // while the format is fixed to COMP.
        optionsBuilder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);

        try {
            mCamDevice.takePicture(optionsBuilder.build());
        } catch (CamDeviceException e) {
            // Device failures are rethrown as InvalidOperationException, keeping the cause.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SIMPLE_PHOTO_TAG;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback cb, Handler cbHandler) {
        // Always throws, for any callback and handler, including null ones.
        throw new UnsupportedOperationException("SimplePhotoMaker does not support setMainPreviewCallback");
    }
}
