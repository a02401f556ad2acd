/*
 * Creates the AR photo maker and stores it in the shared MakerHolder, where later connect and
 * preview requests read it back.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.os.Handler;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.maker.MakerFactory;

class InitializeMakerRequest extends Request {
    InitializeMakerRequest(MakerHolder holder, Engine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isCancelable() {
        return false;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        // Allowed while CONNECTING or in SHUTDOWN, and the request is not cancelable.
        return (state == Engine.State.CONNECTING || state == Engine.State.SHUTDOWN);
    }

    @Override
    void execute() {
        // Maker callbacks go to the holder's callback handler, which is null unless
        // startCallbackHandler has run.
        Handler callbackHandler = holder.getCallbackHandler();
        MakerInterface maker = MakerFactory.create(MakerFactory.MAKER_AR_PHOTO,
                callbackHandler, engine.getContext());
        // setMaker throws IllegalArgumentException if the factory returned null.
        holder.setMaker(maker);
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }
}
