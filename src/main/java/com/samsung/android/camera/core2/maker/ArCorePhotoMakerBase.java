/*
 * Provides a shared base for photo makers that run an ArCore session. It checks that the device
 * supports ArCore and has a main preview target, and it builds both the preview and the picture
 * request builders from the record template. The session it configures has only a main preview
 * surface, with no picture, depth or thumbnail callbacks. Repeating requests go through the
 * repeating-mode manager: the ArCore preview key is always on, and the main preview callback key
 * is on only when a callback is set. Calls that would change settings, restart the repeating
 * preview, fire AF/AE triggers or attach a sub preview callback log a warning and throw
 * UnsupportedOperationException, so subclasses only supply their session specifics.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.util.CLog;

/**
 *
 * This class helps to easily implement ArCore scenario maker.
 * Thus, unusual methods on ArCore scenario such as applySettings() or restartPreviewRepeating() etc. are implemented.
 * So only camera session needs to be implemented in ArCore scenario makers.
 *
 */
abstract class ArCorePhotoMakerBase extends PhotoMakerBase {
    /**
     * Set from getMakerTag() while fields are initialized, so the subclass override runs before
     * the subclass's own instance fields are assigned; an override that reads such a field would
     * see it unset.
     */
    private final CLog.Tag ARCORE_PHOTO_TAG = getMakerTag();

    protected ArCorePhotoMakerBase(Handler requestHandler, Context context) {
        super(requestHandler, context);
    }

    @Override
    public int applySettings() {
        // Never returns normally: after the warning the caller gets UnsupportedOperationException,
        // so generic code that applies settings must not reach this maker.
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support applySettings";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }

    @Override
    protected void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfig) {
        // Devices without ArCore support are rejected before connecting, as an argument error
        // rather than a state error.
        if (!camDevice.isSupportArCore()) {
            throw new IllegalArgumentException("camDevice must support ArCore in this maker which extends ArCorePhotoMakerBase");
        }
        // The preview needs either a ready surface or at least a size to create one from; the
        // check fails only when both are null.
        if (deviceConfig.getMainPreviewSurface() == null && deviceConfig.getMainPreviewSurfaceSize() == null) {
            throw new IllegalArgumentException("cannot configure previewCb");
        }
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        // With no device there is nothing to build from, so the method logs and returns without
        // touching either builder map.
        if (mCamDevice == null) {
            CLog.e(ARCORE_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        // Both the preview and the picture builder maps are filled from the record template.
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
    }

    @Override
    public int restartPreviewRepeating() {
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support restartPreviewRepeating";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }

    @Override
    public void setAePreCaptureTrigger(int aePreCaptureTrigger) {
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support setAePreCaptureTrigger";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }

    @Override
    public void setAfAndAePreCaptureTrigger(int afCaptureTrigger, int aePreCaptureTrigger) {
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support setAfAndAePreCaptureTrigger";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }

    @Override
    public void setAfTrigger(int trigger) {
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support setAfTrigger";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }

    @Override
    public int getMakerShootingMode() {
        // Returns 0 as the shooting mode for every variant unless a subclass overrides it.
        return 0;
    }

    @Override
    protected void setRepeatingKey(CamCapability camCapability) {
        // The callback key follows whether mMainPreviewCallback is currently non-null, so the
        // callback must be assigned before this runs for the key to be enabled.
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        final boolean CALL_FROM_ARCORE_MAKER = true;
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_AR_CORE, CALL_FROM_ARCORE_MAKER);
    }

    @Override
    protected String getOperationMode() {
        return "arcore";
    }

    @Override
    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfig) {
        // Only the preview slot is filled, from mMainPreviewSurfaceOption with the other preview
        // fields null and 0; deviceConfig is not read, and the remaining collectors are null.
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(null, mMainPreviewSurfaceOption, null, null, 0),
                null, null, null);
    }

    /**
     * Together with the four overrides below, this returns null so that no picture, depth or
     * thumbnail callback streams are added to the session.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return null;
    }

    @Override
    public int setSubPreviewCallback(PreviewCallback previewCallback, Handler previewCallbackHandler) {
        // Only a main preview callback is allowed here; attaching a sub preview callback always
        // throws after logging.
        final String ERROR_EXCEPTION_MESSAGE = "ArCorePhotoMakerBase variants cannot support setSubPreviewCallback";
        CLog.w(ARCORE_PHOTO_TAG , ERROR_EXCEPTION_MESSAGE);
        throw new UnsupportedOperationException(ERROR_EXCEPTION_MESSAGE);
    }
}
