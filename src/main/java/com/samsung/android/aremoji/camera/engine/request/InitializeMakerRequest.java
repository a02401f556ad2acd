package com.samsung.android.aremoji.camera.engine.request;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.maker.MakerFactory;

/**
 * Request for initializing maker
 *
 * It creates an AR photo maker and sets it as the current maker.
 *
 *
 * State transition  [CONNECTING, SHUTDOWN] -> (CONNECTING, SHUTDOWN)
 * Capture state     [IDLE] -> (IDLE)
 *
 * If failed,       -> SHUTDOWN
 */
/* package */ class InitializeMakerRequest extends Request {
    /* package */ InitializeMakerRequest(MakerHolder holder, InternalEngine engine, RequestId reqId) {
        super(holder, engine, reqId);
    }

    /* package */ @Override
    boolean isStateAllowed(Engine.State state) {
        // Also allowed in SHUTDOWN, so the maker can be recreated after a shutdown.
        return state == Engine.State.CONNECTING || state == Engine.State.SHUTDOWN;
    }

    /* package */ @Override
    boolean isCaptureStateAllowed(Engine.CaptureState state) {
        return state == Engine.CaptureState.IDLE;
    }

    /* package */ @Override
    boolean isRecoverable() {
        // Not recoverable: a failure goes to SHUTDOWN instead of a retry.
        return false;
    }

    /* package */ @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    /* package */ void execute() {
        Context context = engine.getCameraContext().getContext();
        // This is the holder's callback handler. It is null until startCallbackHandler has run.
        Handler makerHandler = holder.getHandler();
        MakerInterface maker = MakerFactory.create(MakerFactory.MAKER_AR_PHOTO, makerHandler, context);
        // setMaker rejects null, so a null from the factory surfaces as IllegalArgumentException.
        holder.setMaker(maker);
    }
}
