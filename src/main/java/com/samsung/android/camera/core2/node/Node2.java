/*
 * Extends Node with a second lock, mStateLock2, and its condition, so nativeCall2 and
 * tryNativeCall2 guard native calls with a lock other than mStateLock. initialize, deinitialize
 * and setActivate take mStateLock then mStateLock2 and release them in reverse order; keeping that
 * order everywhere prevents the two locks from deadlocking. Initialisation runs on the caller's
 * thread or on a one-shot Timer thread and ends by signalling both conditions, so waiters on
 * either lock wake. Deinitialisation waits up to five seconds for a pending initialisation, runs
 * onDeinitialized without the locks, and then releases the native node.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.TimeoutExecutor;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Node2 extends Node {
    protected final ReentrantLock mStateLock2 = new ReentrantLock(); // always acquired after mStateLock
    /**
     * Signalled together with mInitializedCond when initialisation ends. The second-lock call
     * helpers receive it with mStateLock2.
     */
    protected final Condition mInitializedCond2 = mStateLock2.newCondition();

    protected Node2(int nodeId, CLog.Tag tag) {
        this(nodeId, tag, true);
    }

    @Override
    public void deinitialize() {
        // A node id of -1 takes the dummy path and never touches either lock.
        if (mNodeId == -1) {
            dummyDeinitialize();
            return;
        }

        mStateLock.lock();
        mStateLock2.lock();
        try {
            CLog.i(getNodeTag(), "deinitialize");
            if (isDeInitialized()) {
                CLog.w(getNodeTag(), "deinitialize - already node is deInitialized, ignore");
                return;
            }

            if (mState.compareState(State.INITIALIZING)) {
                // mInitializedCond is awaited while mStateLock is held, and the initializing
                // thread takes both locks before it signals. So mStateLock2 must be released
                // first, and it is re-locked in finally after mStateLock, which keeps the lock
                // order.
                mStateLock2.unlock();
                try {
                    if (!mInitializedCond.await(5, TimeUnit.SECONDS)) {
                        // After five seconds without a signal, this throws. The finally blocks
                        // still re-lock and then release both locks.
                        throw new InvalidOperationException(String.format(Locale.UK, "%s: deinitialize fail - waiting time for node initializing is expired", getNodeTag()));
                    }
                } catch (InterruptedException e) {
                    throw new InvalidOperationException(String.format(Locale.UK, "%s: deinitialize fail - get interrupt during waiting for node initializing, %s", getNodeTag(), e));
                } finally {
                    mStateLock2.lock();
                }
            }

            // A state that cannot move to DEINITIALIZING throws IllegalStateException, which is
            // rewrapped below with the node tag.
            mState.checkTransitState(State.DEINITIALIZING);
            mState = State.DEINITIALIZING;
        } catch (IllegalStateException e) {
            throw new IllegalStateException(String.format(Locale.UK, "%s: deinitialize fail - state transition error, %s", getNodeTag(), e));
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }

        if (DEBUG) {
            if (mInitTimeoutExecutor != null) {
                mInitTimeoutExecutor.shutdown();
                mInitTimeoutExecutor = null;
            }
            if (mPictureProcessTimeoutExecutor != null) {
                mPictureProcessTimeoutExecutor.shutdown();
                mPictureProcessTimeoutExecutor = null;
            }
        }

        // Runs with neither state lock held, after the state is already DEINITIALIZING, so other
        // threads are not blocked on the locks meanwhile.
        TraceWrapper.traceBegin(getNodeTag().toString() + "-onDeinitialized");
        onDeinitialized();
        TraceWrapper.traceEnd();

        mStateLock.lock();
        mStateLock2.lock();
        try {
            // The native release and the final state change happen together under both locks.
            releaseNativeNode();
            mState = State.DEINITIALIZED;
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }

    @Override
    public void initialize(final boolean activate, final boolean async, final long delay) {
        if (mNodeId == -1) {
            dummyInitialize();
            return;
        }

        mStateLock.lock();
        mStateLock2.lock();
        try {
            CLog.i(getNodeTag(), "initialize - activate %b, asyncInit %b(delay %dms)", activate, async, delay);
            // A repeated call while initializing is ignored even if activate differs. Once
            // initialized, only the activation flag is updated.
            if (isInitializing()) {
                CLog.w(getNodeTag(), "initialize - already node is initializing, ignore");
                return;
            }
            if (isInitialized()) {
                if (isActivated() != activate) {
                    setActivate(activate);
                }

                CLog.w(getNodeTag(), "initialize - already node is initialized, ignore");
                return;
            }

            mState.checkTransitState(State.INITIALIZING);
            if (async) {
                // Stays -1 until the timer task starts and records its own thread id.
                mInitializingThreadId = -1;
                final Timer initTimer = new Timer();
                initTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the one-shot timer from inside its task lets its thread end
                        // when run returns, so each async initialize leaves no timer thread
                        // behind.
                        initTimer.cancel();
                        mInitializingThreadId = Thread.currentThread().getId();
                        // Runs without the state locks; both conditions are signalled only after
                        // it returns.
                        initializeInternal(activate);

                        mStateLock.lock();
                        mStateLock2.lock();
                        try {
                            setActivate(activate);
                            mInitializedCond.signalAll();
                            mInitializedCond2.signalAll();
                        } finally {
                            mStateLock2.unlock();
                            mStateLock.unlock();
                        }

                        TraceWrapper.asyncTraceEnd(Node2.this.getNodeTag().toString() + "-initializingThread - delay(" + delay + "ms)", 0);
                    }
                }, delay);

                TraceWrapper.asyncTraceBegin(getNodeTag().toString() + "-initializingThread - delay(" + delay + "ms)", 0);
                mState = State.INITIALIZING;
                return;
            } else {
                mInitializingThreadId = Thread.currentThread().getId();
                mState = State.INITIALIZING;
            }
        } catch (IllegalStateException e) {
            throw new IllegalStateException(String.format(Locale.UK, "%s: initialize fail - state transition error, %s", getNodeTag(), e));
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }

        // The synchronous path runs initializeInternal on the caller's thread, outside the locks,
        // then applies activation and signals under both locks.
        initializeInternal(activate);

        mStateLock.lock();
        mStateLock2.lock();
        try {
            setActivate(activate);
            mInitializedCond.signalAll();
            mInitializedCond2.signalAll();
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }

    @Override
    public void setActivate(boolean activate) {
        // ReentrantLock lets initialize call this while it already holds both locks.
        mStateLock.lock();
        mStateLock2.lock();
        try {
            super.setActivate(activate);
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }

    protected Node2(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    /**
     * Passes mStateLock2 and mInitializedCond2, so these calls use the second lock instead of
     * mStateLock.
     */
    protected <RET> RET nativeCall2(NativeNode.Command<RET> command, Object... values) {
        return nativeCallInternal("nativeCall2", mStateLock2, mInitializedCond2, command, values);
    }

    protected <RET> RET tryNativeCall2(NativeNode.Command<RET> command, Object... values) {
        return tryNativeCallInternal("tryNativeCall2", mStateLock2, mInitializedCond2, command, values);
    }
}
