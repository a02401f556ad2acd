/*
 * Records CONNECTING without calling the maker. It is allowed from OPENED, CONNECTED or
 * PREVIEWING, so a reconnect can be requested while already connected or previewing.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

class StartConnectingMakerRequest extends Request {

    StartConnectingMakerRequest(MakerHolder holder, Engine engine, RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        setState(Engine.State.CONNECTING);
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return (state == Engine.State.OPENED
                || state == Engine.State.CONNECTED
                || state == Engine.State.PREVIEWING);
    }
}
