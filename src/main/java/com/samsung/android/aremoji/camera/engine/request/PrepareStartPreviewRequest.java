/*
 * Starts the AR emoji processor and then writes preview capture settings into the holder's public
 * maker settings. Full preview settings (exposure, frame rate, focus, HDR, crop, flash) apply only
 * to a photo maker, while the repeating-request hint is updated for every maker type. An
 * IllegalStateException from the settings step records SHUTDOWN and cancels, skipping the end log.
 * It runs only in CONNECTED state with capture IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Capability;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.camera.util.MakerParameter;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

class PrepareStartPreviewRequest extends Request {

    PrepareStartPreviewRequest(final MakerHolder holder, final InternalEngine engine,
                                       final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        Log.i("ARCameraPerformance", "Device - PrepareStartPreviewRequest : Start[" + System.currentTimeMillis() + "]");
        // Started before the settings step, which later reads isArEmojiProcessorActivated for the
        // fps range and the hint bit.
        this.engine.startArEmojiProcessor();
        try {
            applyRequestSettings();
        } catch (IllegalStateException e) {
            Log.e("EmojiRequest", "Exception : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();

            return;
        }
        Log.i("ARCameraPerformance", "Device - PrepareStartPreviewRequest : End[" + System.currentTimeMillis() + "]");
    }

    private void applyRequestSettings() {
        MakerInterface mi = this.holder.getMaker();
        MakerPublicSettings publicSettings = this.holder.getPublicSettings();
        Capability capability = this.engine.getCapability();

        // Non-photo makers receive only the hint update.
        if (mi.getMakerType() == MakerInterface.MAKER_TYPE_PHOTO) {
            applyPreviewSettings(publicSettings, capability);
        }

        applyRepeatingRequestHint(publicSettings);
    }

    private void applyPreviewSettings(MakerPublicSettings publicSettings, Capability capability) {
        CameraSettings settings = this.engine.getCameraContext().getCameraSettings();

        // Auto-exposure is on, with AE and AWB unlocked, so exposure and white balance keep
        // adapting during preview.
        publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_LOCK, false);
        publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AWB_LOCK, false);

        // Apply fps setting
        Range<Integer> effectPreviewFpsRange = this.engine.getCapability().getAvailableEffectPreviewFpsRange();
        // The effect fps range is used only when the processor is active and the capability
        // provides one. Otherwise the range depends on facing: a front camera gets 7 to 30 fps and
        // any other facing gets 10 to 30 fps.
        if (this.engine.isArEmojiProcessorActivated() && effectPreviewFpsRange != null) {
            publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, effectPreviewFpsRange);
        } else {
            if (settings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
                publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE,
                        new Range<>(7, 30));
            } else {
                publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE,
                        new Range<>(10, 30));
            }
        }

        // Apply focus setting
        if (capability.isCafSupported()) {
            settings.setFocusMode(CameraSettings.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            settings.setFocusMode(capability.isAfSupported() ? CameraSettings.FOCUS_MODE_AUTO : CameraSettings.FOCUS_MODE_OFF);
        }
        // The focus mode chosen above is stored in CameraSettings and converted with
        // MakerParameter.getAfMode; for example, no CAF but AF support gives FOCUS_MODE_AUTO.
        publicSettings.set(MakerPublicKey.REQUEST_CONTROL_AF_MODE,
                MakerParameter.getAfMode(settings.getFocusMode()));
        if (capability.isPhaseAfSupported()) {
            publicSettings.set(MakerPublicKey.SEM_REQUEST_CONTROL_PHASE_AF_MODE, 1);
        }

        // Apply Live HDR if necessary
        if (capability.isLiveHdrSupported()) {
            publicSettings.set(MakerPublicKey.SEM_REQUEST_CONTROL_LIVE_HDR_MODE, 2);
        }

        // Apply zoom ratio setting
        if (capability.getScalerAvailableMaxDigitalZoom() > 1.0f) {
            // The crop region is set to the full active array only when digital zoom above 1.0 is
            // possible; with a maximum of exactly 1.0 no crop region is set.
            publicSettings.set(MakerPublicKey.REQUEST_SCALER_CROP_REGION,
                    this.engine.getCapability().getSensorInfoActiveArraySize());
        }

        publicSettings.set(MakerPublicKey.REQUEST_FLASH_MODE, 0);
    }

    private void applyRepeatingRequestHint(MakerPublicSettings publicSettings) {
        CaptureRequest.Key<Integer> hintKey = MakerPublicKey.SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT;
        // Starts from 0 when the key has no value yet, so the bit update below works on an empty
        // flag.
        int currentFlag = 0;
        Integer hint = publicSettings.get(hintKey);
        if (hint != null) {
            currentFlag = hint;
        }
        int hintFlag = currentFlag;

        // Only bit 0 changes and all other bits are kept. For example, current 0b110 with the
        // processor active gives 0b111, while 0b111 with it inactive gives 0b110.
        if (this.engine.isArEmojiProcessorActivated()) {
            hintFlag |= 1;
        } else {
            hintFlag &= ~1;
        }

        // The setting is written and logged only when the flag changed; for example, 0b110 with
        // the processor inactive stays as is.
        if (currentFlag != hintFlag) {
            publicSettings.set(hintKey, hintFlag);
            Log.v("EmojiRequest", "Request hint : Current flag = " + Integer.toBinaryString(currentFlag) +
                    ", New flag = " + Integer.toBinaryString(hintFlag));
        }
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.CONNECTED;
    }
}
