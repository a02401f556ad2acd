/*
 * Runs once the maker is CONNECTED: it starts the AR emoji processor and then writes preview
 * defaults into the maker's public settings. Photo-type makers get exposure, white balance, frame
 * rate, focus, HDR, crop and flash defaults, filtered by the engine's capability. Every maker then
 * has the lowest bit of its repeating request hint cleared. An IllegalStateException from the
 * settings step ends the request in SHUTDOWN.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Capability;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

class PrepareStartPreviewRequest extends Request {
    PrepareStartPreviewRequest(MakerHolder holder, Engine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTED;
    }

    @Override
    void execute() {
        Log.i(Constants.PERFORMANCE_TAG, "Device - PrepareStartPreviewRequest : Start["+System.currentTimeMillis()+"]");
        // The processor is started before the settings are applied, and a settings failure below
        // does not undo this start.
        engine.startArEmojiProcessor();
        try {
            applyPublicSettings();
        } catch (IllegalStateException e) {
            Log.e("ProfileRequest", "Exception : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            markDone();
            return;
        }
        Log.i(Constants.PERFORMANCE_TAG, "Device - PrepareStartPreviewRequest : End["+System.currentTimeMillis()+"]");
    }

    private void applyPublicSettings() {
        MakerInterface maker = holder.getMaker();
        MakerPublicSettings ps = this.holder.getPublicSettings();
        Capability capability = engine.getCapability();
        // Null settings mean no device is connected, so nothing is applied and the request returns
        // without changing its state instead of going to SHUTDOWN.
        if (ps == null) {
            Log.w("ProfileRequest", "setMakerPublicSettings : makerSettings is null!");
            return;
        }

        int makerFeature = maker.getMakerType();

        // Defaults apply only to the photo maker type; other types go straight to the hint step.
        if (makerFeature == MakerInterface.MAKER_TYPE_PHOTO) {
            applyCapabilityDefaults(ps, capability);
        }

        clearRepeatingHint(ps);
    }

    private void applyCapabilityDefaults(MakerPublicSettings ps, Capability capability) {
        ps.set(MakerPublicKey.REQUEST_CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON);
        ps.set(MakerPublicKey.REQUEST_CONTROL_AE_LOCK, false);
        ps.set(MakerPublicKey.REQUEST_CONTROL_AWB_LOCK, false);
        // Auto exposure may vary the frame rate between 7 and 30 fps.
        ps.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE,
                new Range<>(7, 30));

        if (capability.isPhaseAfSupported()) {
            ps.set(MakerPublicKey.SEM_REQUEST_CONTROL_PHASE_AF_MODE, 1);
        }
        if (capability.isLiveHdrSupported()) {
            ps.set(MakerPublicKey.SEM_REQUEST_CONTROL_LIVE_HDR_MODE, 2);
        }
        // When digital zoom above 1.0 is possible, the crop region is reset to the full active
        // array, which means no zoom.
        if (capability.getScalerAvailableMaxDigitalZoom() > 1.0f) {
            ps.set(MakerPublicKey.REQUEST_SCALER_CROP_REGION,
                    engine.getCapability().getSensorInfoActiveArraySize());
        }
        ps.set(MakerPublicKey.REQUEST_FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
    }

    private void clearRepeatingHint(MakerPublicSettings ps) {
        Integer currentHint = ps.get(MakerPublicKey.SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT);
        // A missing hint counts as 0, which the mask leaves unchanged, so nothing is written.
        int hint = (currentHint != null) ? currentHint : 0;

        // Clear the lowest hint bit
        int newFlag = hint & (~1);
        // Writes only when the bit was set: a hint of 5 (binary 101) becomes 4 (100) and is
        // stored, while 4 stays 4 and nothing is written or logged.
        if (hint != newFlag) {
            ps.set(MakerPublicKey.SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT, newFlag);
            Log.v("ProfileRequest", "Request hint : Current flag = " + Integer.toBinaryString(hint) +
                            ", New flag = " + Integer.toBinaryString(newFlag));
        }
    }
}
