/*
 * Base for the profile camera requests: each one is a Runnable tied to one RequestId and holds the
 * shared MakerHolder and engine. Subclasses put their work in execute and report a resulting
 * engine state through setState. markDone makes any later run return without executing. Defaults
 * are not exclusive, cancelable, a 5000 ms timeout, no expected state, and empty cancel and abort
 * hooks.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

abstract class Request implements Runnable {
    protected MakerHolder holder;
    protected Engine engine;

    private final RequestId requestId;
    private boolean done;
    private Engine.State state;

    protected Request(MakerHolder holder, Engine engine, RequestId id) {
        this.done = false;
        this.state = null;
        this.holder = holder;
        this.engine = engine;
        this.requestId = id;
    }

    @Override
    public void run() {
        // A request already marked done, for example by a failure path inside execute, never runs
        // again.
        if (done) {
            return;
        }

        Log.d("ProfileRequest", getClass().getSimpleName() + " - Start");
        execute();
        Log.d("ProfileRequest", getClass().getSimpleName() + " - End");
    }

    abstract void execute();

    int getTimeoutMillis() {
        return 5000;
    }

    Engine.State getExpectedState() {
        return null;
    }

    final Engine.State getState() {
        return state;
    }

    final void markDone() {
        done = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requests are equal when their ids are the same object, so two requests with the same
        // RequestId count as duplicates whatever their subclass or arguments.
        return (obj instanceof Request) && (requestId == ((Request) obj).getRequestId());
    }

    final RequestId getRequestId() {
        return requestId;
    }

    boolean isExclusive() {
        return false;
    }

    boolean isDone() {
        return done;
    }

    @Override
    public int hashCode() {
        // Uses the id's number, so equal requests always share a hash.
        return requestId.getId();
    }

    boolean isCancelable() {
        return true;
    }

    abstract boolean canRunIn(Engine.State state);

    void onCancel() {

    }

    void onAbort() {

    }

    final void setState(Engine.State state) {
        this.state = state;
    }
}
