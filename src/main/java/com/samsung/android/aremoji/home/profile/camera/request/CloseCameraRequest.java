/*
 * Request that closes its camera id through CameraHolder, destroys the AR emoji processor only
 * when it is active, and then sets the state to IDLE. While it runs, the expected state is
 * CLOSING, unless the engine is already in SHUTDOWN, in which case SHUTDOWN is kept. It runs
 * exclusively and is allowed from OPENED, CONNECTING, CONNECTED, PREVIEWING and SHUTDOWN.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

class CloseCameraRequest extends Request {
    private final int cameraId;

    CloseCameraRequest(MakerHolder makerHolder, Engine engine, RequestId requestId, int cameraId) {
        super(makerHolder, engine, requestId);
        this.cameraId = cameraId;
    }

    @Override
    Engine.State getExpectedState() {
        if(engine.getCurrentState() == Engine.State.SHUTDOWN) {
            return Engine.State.SHUTDOWN;
        }
        return Engine.State.CLOSING;
    }

    @Override
    void execute() {
        CameraHolder.instance(engine.getApplicationContext()).closeCamera(cameraId);
        if (engine.isArEmojiProcessorActivated()) {
            engine.destroyArEmojiProcessor();
        }
        setState(Engine.State.IDLE);
    }

    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        switch (state) {
            case OPENED:
            case CONNECTING:
            case CONNECTED:
            case PREVIEWING:
            case SHUTDOWN:
                return true;
        }
        return false;
    }
}
