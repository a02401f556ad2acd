package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.callbackutil.BufferForwarder;

/**
 * Callback forwarder to handle only buffer data.
 * This callback must only forward only buffer callbacks and not any other bundled data.
 */
public abstract class BufferCallbackForwarder<Callback_T> {
    protected final Callback_T mTarget;
    /**
     * Stays null until a forwarder is set, and subclasses must check it before every forward.
     */
    protected BufferForwarder mBufferForwarder;

    /**
     * The target is stored without a null check; the subclass factories turn away null callbacks
     * first.
     */
    protected BufferCallbackForwarder(Callback_T target) {
        mTarget = target;
    }

    /**
     * Set the buffer forwarder that will forward captured buffer data.
     */
    public abstract void setBufferForwarder(BufferForwarder forwarder);

    /**
     * Get the buffer forwarder forwarding captured buffer data.
     */
    public BufferForwarder getBufferForwarder() {
        return mBufferForwarder;
    }

    /**
     * Get the forwarding target callback.
     */
    public Callback_T getTarget() {
        return mTarget;
    }
}
