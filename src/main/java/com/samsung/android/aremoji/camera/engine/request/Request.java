/*
 * Base for queued camera engine requests. Each request holds the maker holder and engine it acts
 * on, an id, a done flag, and the state and capture state it records while running. run() skips a
 * cancelled request and otherwise calls the subclass's execute(). Subclasses declare which engine
 * and capture states accept them and override the default hooks and flags.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

abstract class Request implements Runnable {
    protected MakerHolder holder;
    protected InternalEngine engine;
    /**
     * Set only by cancel() and never cleared, so a cancelled request stays done.
     */
    private boolean done = false;
    /**
     * Both start as null and change only through the setters, so a request that records nothing
     * reports null.
     */
    private Engine.State state = null;
    private Engine.CaptureState captureState = null;
    private RequestId requestId;

    protected Request(MakerHolder holder, InternalEngine engine, RequestId requestId) {
        this.holder = holder;
        this.engine = engine;
        this.requestId = requestId;
    }

    abstract void execute();

    @Override
    public void run() {
         // A request cancelled before it runs skips execute() and both log lines.
         if (this.done) {
             return;
         }

         Log.d("EmojiRequest", this.getClass().getSimpleName() + " - Start");
         execute();
         Log.d("EmojiRequest", this.getClass().getSimpleName() + " - End");
    }

    int getTimeoutMs() {
        return 5000;
    }

    void onFailure() {}

    void onCleanup() {}

    final void cancel() {
        this.done = true;
    }

    boolean isDone() {
        return done;
    }

    final Engine.State getState() {
        return state;
    }

    final void setState(Engine.State state) {
        this.state = state;
    }

    final Engine.CaptureState getCaptureState() {
        return captureState;
    }

    final void setCaptureState(Engine.CaptureState captureState) {
        this.captureState = captureState;
    }

    final RequestId getRequestId() {
        return requestId;
    }

    Engine.State getTargetState() {
        return null;
    }

    Engine.CaptureState getPreCaptureState() {
        return null;
    }

    abstract boolean isStateAllowed(Engine.State state);

    abstract boolean isCaptureStateAllowed(Engine.CaptureState captureState);

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requests are equal when they hold the same RequestId instance, whatever their subclass;
        // hashCode uses that id's getId(), so equal requests share a hash.
        return (obj instanceof Request) && this.requestId == ((Request)obj).getRequestId();

    }

    @Override
    public int hashCode() {
        return this.requestId.getId();
    }

    boolean isSkippable() {
        return false;
    }

    boolean isRecoverable() {
        return true;
    }
}
