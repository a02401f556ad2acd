/*
 * Base class for the handler-backed forwarders. It holds the wrapped target and the Handler that
 * subclasses post their target calls to, and checks both for null at construction.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

abstract class CallbackForwarder<Callback_T> {
    protected static final CLog.Tag TAG = new CLog.Tag(CallbackForwarder.class.getSimpleName());

    protected final Callback_T mTarget;
    protected final Handler mHandler;

    protected final Object mForwardToken = new Object();

    protected CallbackForwarder(Callback_T target, Handler handler) {
        ConditionChecker.checkNotNull(target, "target");
        ConditionChecker.checkNotNull(handler, "handler");

        mTarget = target;
        mHandler = handler;
    }

    /**
     * Remove all callback messages with {@code mForwardToken}.
     */
    public void cancelForwardedCallbacksWithToken() {
        // Removes only the pending callbacks and messages whose token is this instance's
        // mForwardToken object; entries posted without that token stay queued.
        mHandler.removeCallbacksAndMessages(mForwardToken);
    }
}
