/*
 * Photo maker for ARCore sessions that supplies only the main preview callback. Surface and
 * preview-callback configuration are left empty, and the session gets no preview callback config
 * from this maker. setMainPreviewCallback records the callback, chooses the preview format and
 * toggles the repeating key that drives main-preview delivery.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;
import java.util.Optional;

class ArCoreBasicPhotoMaker extends ArCorePhotoMakerBase {
    private static final CLog.Tag ARCORE_BASIC_PHOTO_TAG = new CLog.Tag(ArCoreBasicPhotoMaker.class.getSimpleName());

    @Override
    public synchronized int setMainPreviewCallback(PreviewCallback callback, Handler handler) {
        CLog.i(TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(callback)));
        MakerUtils.CamDeviceSessionState state = getCamDeviceSessionState();
        // The call is allowed only when the session state can still transit to CONNECTING;
        // otherwise it throws IllegalStateException.
        if (!state.checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTING)) {
            throw new IllegalStateException(String.format(Locale.UK, "%s state is not allowed setMainPreviewCallback", state.name()));
        }

        // A null callback is still wrapped in forwarders, but it sets the preview format to 0 and
        // disables the repeating key. A missing handler falls back to the maker's event handler.
        boolean enforceSetRepeating = callback != null;
        mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                PreviewCallbackForwarder.newInstance(callback, Optional.ofNullable(handler).orElse(getEventHandler())));
        mMainPreviewCbImageFormat = callback != null ? ImageFormat.YUV_420_888 : 0;
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, enforceSetRepeating);
        // Always returns -1.
        return -1;
    }

    public ArCoreBasicPhotoMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);
    }

    @Override
    protected void prepareSurfaceConfig(DeviceConfiguration deviceConfig) {
        // Do nothing
    }

    @Override
    protected void preparePreviewCbConfig(DeviceConfiguration deviceConfiguration) {
        // Do nothing
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Returning null means this maker contributes no preview callback configuration to the
        // session.
        return null;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ARCORE_BASIC_PHOTO_TAG;
    }
}
