/*
 * Stops the repeating preview, tears down the AR emoji processor if it is active and records
 * CONNECTED. It runs from PREVIEWING or SHUTDOWN; from SHUTDOWN the expected state stays SHUTDOWN,
 * otherwise the engine passes through PREVIEW_STOPPING, and any caught failure records SHUTDOWN.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class StopPreviewRequest extends Request {

    StopPreviewRequest(MakerHolder holder, Engine engine, RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    Engine.State getExpectedState() {
        // Evaluated in beforeExecute after canRunIn, so a stop issued while shut down never moves
        // the engine out of SHUTDOWN.
        return engine.getCurrentState() == Engine.State.SHUTDOWN
                ? Engine.State.SHUTDOWN : Engine.State.PREVIEW_STOPPING;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return (state == Engine.State.PREVIEWING
                || state == Engine.State.SHUTDOWN);
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();

        // With no maker nothing is stopped, no state is recorded here, and the processor is not
        // destroyed, since this return comes before the try.
        if (maker == null) {
            Log.e("ProfileRequest", "StopPreviewRequest : Maker is not connected.");
            return;
        }

        try {
            maker.stopRepeating();
        } catch (CamAccessException e) {
            Log.e("ProfileRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            return;
        } catch (InvalidOperationException e) {
            Log.e("ProfileRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            return;
        } catch (IllegalStateException e) {
            Log.e("ProfileRequest", "IllegalStateException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            return;
        } finally {
            // Runs on success and on each caught failure before its return, so the processor is
            // released even when stopRepeating throws.
            if (engine.isArEmojiProcessorActivated()) {
                engine.destroyArEmojiProcessor();
            }
        }

        setState(Engine.State.CONNECTED);
    }
}
