/*
 * Takes a snapshot of the preview through the processor controller, only while PREVIEWING.
 * Orientation is refreshed at construction on the caller's thread, and being exclusive, the queue
 * then waits for notifyRequest(TAKE_PREVIEW_SNAPSHOT), an interrupt or the timeout.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.ProcessorTakeController;

class TakePreviewSnapShotRequest extends Request {

    private final ProcessorTakeController controller;

    TakePreviewSnapShotRequest(MakerHolder holder, Engine engine, RequestId requestId, ProcessorTakeController controller) {
        super(holder, engine, requestId);
        this.controller = controller;
        engine.updateOrientationForContent();
    }

    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        controller.takePreviewSnapshot();
    }
}
