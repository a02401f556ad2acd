/*
 * Builds the maker connection info while the engine is CONNECTING. It creates the AR emoji
 * processor on the callback handler, wraps the engine's current preview surface, and stores the
 * result in MakerHolder for ConnectMakerRequest, which throws if it finds none.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.container.SurfaceData;

class PrepareMakerRequest extends Request {
    PrepareMakerRequest(MakerHolder holder, Engine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    @Override
    void execute() {
        MakerConnectionInfo makerConnectionInfo = new MakerConnectionInfo();
        makerConnectionInfo.setRenderType(Engine.RENDER_TYPE_EMOJI);
        engine.createArEmojiProcessor(holder.getCallbackHandler());
        makerConnectionInfo.setMainPreviewSurface(new SurfaceData(
                engine.getCurrentPreviewSurface()));
        this.holder.setConnectionInfo(makerConnectionInfo);
    }
}
