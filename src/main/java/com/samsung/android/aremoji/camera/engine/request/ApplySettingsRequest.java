/*
 * Runs the given updater against the maker's public settings. Only if the updater reports a change
 * are the settings applied through the maker, after which the request event listener gets the
 * resulting request id. An access or invalid-operation failure instead shuts the engine state down
 * and cancels the request. The request may run only while previewing, with capture state idle,
 * recording or preparing.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class ApplySettingsRequest extends Request {
    /**
     * Writes into the maker's public settings and returns false when nothing needs updating.
     */
    private InternalEngine.MakerPublicSettingsUpdater manualUpdater;

    ApplySettingsRequest(
            MakerHolder mh,
            InternalEngine engine,
            RequestId id,
            InternalEngine.MakerPublicSettingsUpdater updater) {
        super(mh, engine, id);
        this.manualUpdater = updater;
    }

    @Override
    void execute() {
        // A false result ends the request with no apply and no listener call.
        if (!manualUpdater.update(holder.getPublicSettings())) {
            Log.w("EmojiRequest", "ApplySettingsRequest : Returned, no need to update maker public " +
                    "settings");
            return;
        }

        MakerInterface mi = holder.getMaker();
        int requestId = 0;
        try {
            // in ARCore mode nothing is applied and 0 is reported
            if (!engine.isProcessorModeArCore()) {
                requestId = mi.applySettings();
            }
        } catch (CamAccessException ex) {
            Log.e("EmojiRequest", "CamAccessException : " + ex.getMessage());
            engine.handleCamAccessException(ex.getReason());
            // Both failures shut down and cancel this request and return, skipping the
            // notification below; only the access failure is reported to the engine with its
            // reason.
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } catch (InvalidOperationException ex) {
            Log.e("EmojiRequest", "InvalidOperationException : " + ex.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        // Reached only when no exception was caught, so a failed apply sends no notification.
        engine.getRequestEventListener().onApplySettingsRequested(requestId);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState cStateSnapshot) {
        return (cStateSnapshot == Engine.CaptureState.IDLE ||
                cStateSnapshot == Engine.CaptureState.RECORDING ||
                cStateSnapshot == Engine.CaptureState.PREPARING);
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return (state == Engine.State.PREVIEWING);
    }
}
