/*
 * Stops the maker's repeating requests and moves the engine from PREVIEWING back to CONNECTED. It
 * is also accepted in SHUTDOWN, where getTargetState reports SHUTDOWN instead of PREVIEW_STOPPING.
 * Once a maker exists, finally destroys an activated AR emoji processor whatever stopRepeating
 * does. Failures force SHUTDOWN but, unlike the start requests, do not cancel.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class StopPreviewRequest extends Request {
    @Override
    Engine.State getTargetState() {
        // Example: a current state of SHUTDOWN gives a target of SHUTDOWN; a current state of
        // PREVIEWING gives PREVIEW_STOPPING.
        return engine.getCurrentState() == Engine.State.SHUTDOWN ? Engine.State.SHUTDOWN : Engine.State.PREVIEW_STOPPING;
    }

    StopPreviewRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);

    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING || state == Engine.State.SHUTDOWN;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        // With no maker the request returns before the try, so neither the state nor the AR emoji
        // processor is touched.
        if (maker == null) {
            Log.e("EmojiRequest", "StopPreviewRequest : Maker is not connected.");
            return;
        }

        try {
            maker.stopRepeating();
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            return;
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            return;
        } catch (IllegalStateException e) {
            Log.e("EmojiRequest", "IllegalStateException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            return;
        } finally {
            // Runs after each catch's return as well as on success.
            if (engine.isArEmojiProcessorActivated()) {
                engine.destroyArEmojiProcessor();
            }
        }

        // Reached only when stopRepeating succeeds, even when the request started in SHUTDOWN, so
        // a successful stop from SHUTDOWN also ends in CONNECTED.
        setState(Engine.State.CONNECTED);
    }
}
