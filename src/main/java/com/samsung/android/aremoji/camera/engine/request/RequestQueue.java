/*
 * Runs camera engine requests one at a time on a single worker thread, in submission order, and
 * lets other threads wake, interrupt, inspect or remove them. addRequest builds each Request
 * through RequestBuilder and hands it to a private ThreadPoolExecutor. Its beforeExecute checks
 * the engine state and arms a wait, and its afterExecute holds a skippable request until
 * notifyRequest, an interrupt or a timeout, then applies the resulting engine states. The fair
 * queue lock is held from beforeExecute to afterExecute, which lets prepareToStop wait for the
 * running request before shutting down. start must run before requests are accepted, and stop only
 * clears a pool that has terminated.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.common.Util;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RequestQueue {

    /**
     * Held by the executing thread for the whole of each request. Fairness lets a thread blocked
     * in prepareToStop get it ahead of the worker locking it again for the next request.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    /**
     * Starts at zero so the await at the end of afterExecute returns at once. prepareToStop swaps
     * in a latch of one, which holds the worker after its current request until the pool is shut
     * down or 5 seconds pass.
     */
    private CountDownLatch stopLatch = new CountDownLatch(0);
    /**
     * Null until start and again after stop; each public method treats null as a queue that is not
     * running.
     */
    private RequestThreadPool threadPool;
    private EmptyListener emptyListener;
    private InternalEngine engine;
    private MakerHolder holder;

    public RequestQueue(InternalEngine engine, MakerHolder makerHolder) {
        this.engine = engine;
        this.holder = makerHolder;
    }

    /**
     * Add request
     *
     * @param requestId request id
     */
    public void addRequest(RequestId requestId, Object object) {
        Log.d("EmojiRequestQueue", "addRequest : " + requestId.name() + ", " + object);
        // A null pool means start has not run or stop has cleared it; the request is dropped with
        // only a warning.
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "addRequest : Queue is not running. Return.");
            return;
        }
        // After prepareToStop the pool silently discards new tasks through DiscardPolicy, so the
        // request is instead built and run on the UI thread.
        if (threadPool.isShutdown()) {
            deferAddRequest(requestId, object);
        } else {
            Request request =
                    RequestBuilder.createRequest(engine, holder, requestId, object);
            // The request waits in the unbounded queue behind earlier ones; the single worker
            // takes them in FIFO order.
            threadPool.execute(request);
        }
    }

    /**
     * Add request
     *
     * @param requestId request id
     */
    public void addRequest(RequestId requestId) {
        Log.d("EmojiRequestQueue", "addRequest : " + requestId.name());
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "addRequest : Queue is not running. Return.");
            return;
        }
        // Same routing as the overload that takes an argument, but the request is built without
        // one.
        if (threadPool.isShutdown()) {
            deferAddRequest(requestId);
        } else {
            Request request =
                    RequestBuilder.createRequest(engine, holder, requestId);
            threadPool.execute(request);
        }
    }

    /**
     * Interrupt current running request
     *
     * @param requestId request id
     */
    public void interruptRequest(RequestId requestId) {
        Log.d("EmojiRequestQueue", "interruptRequest : " + requestId.name());
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "interruptRequest : Queue is not running.");
            return;
        }
        // Has an effect only when the running request is skippable and has this id; otherwise
        // nothing changes.
        threadPool.interruptIfCurrent(requestId);
    }

    public boolean isEmpty() {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "isEmpty : Queue is not running.");
            return true;
        }

        // Looks only at pending requests, so it returns true while a request is still running with
        // nothing queued behind it.
        return threadPool.getQueue().isEmpty();
    }

    public boolean isRequested(RequestId requestId) {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "isRequested : Queue is not running.");
            return false;
        }
        // Matches on the numeric id and checks pending requests only; the running request is not
        // considered.
        for (Runnable runnable : threadPool.getQueue()) {
            Request request = (Request) runnable;
            if (request.getRequestId().getId() == requestId.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWaiting(RequestId requestId) {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "isWaiting : Queue is not running.");
            return false;
        }
        // True only while the running skippable request with this id has not yet been signaled.
        return threadPool.isWaitingFor(requestId);
    }

    /**
     * Notify current running request
     *
     * @param requestId request id
     */
    public void notifyRequest(RequestId requestId) {
        Log.d("EmojiRequestQueue", "notifyRequest : " + requestId.name());
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "notifyRequest : Queue is not running.");
            return;
        }
        // Wakes the request waiting in afterExecute so that it completes normally. If the signal
        // arrives while the request is still executing, signaled is already true when afterExecute
        // runs, so no wait happens.
        threadPool.signalIfCurrent(requestId);
    }

    /**
     * Shuts the pool down and re-runs whatever was still queued on the UI thread. The running
     * request is woken first so it can reach afterExecute and release the queue lock. Only then
     * can this thread take the lock and call shutdownNow, which drains the pending requests.
     */
    public void prepareToStop() {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "prepareToStop : Queue is not running. Return.");
            return;
        }
        Log.d("EmojiRequestQueue", "prepareToStop : RequestLock - isLocked = " + lock.isLocked());
        // Must be replaced before locking. The worker, after releasing the lock in afterExecute,
        // then blocks on this latch instead of starting the next pending request before
        // shutdownNow drains it.
        stopLatch = new CountDownLatch(1);
        List<Runnable> queue;
        // Wakes a waiting skippable request so it releases the lock promptly. A non-recoverable
        // request is only marked interrupted and still waits for its signal or timeout.
        threadPool.interruptCurrentRequest();
        lock.lock();
        try {
            Log.d("EmojiRequestQueue", "prepareToStop : shutdownNow");
            // shutdownNow also interrupts the worker, which can end its stop-latch wait early.
            queue = threadPool.shutdownNow();
            Log.v("EmojiRequestQueue", "prepareToStop : Queue size = " + queue.size());
            if (Util.DEBUG) {
                for (Runnable runnable : queue) {
                    Log.d("EmojiRequestQueue", "Queue : ["
                            + ((Request) runnable).getRequestId().getId() + "]");
                }
            }
        } finally {
            lock.unlock();
            // Counting down in finally releases the worker even if shutdownNow throws.
            stopLatch.countDown();
        }
        Log.v("EmojiRequestQueue", "prepareToStop : awaitTermination");
        try {
            // Waits up to 60 seconds. A timeout or interruption is only logged, and the drained
            // requests still run below.
            boolean success = threadPool.awaitTermination(60, TimeUnit.SECONDS);
            Log.v("EmojiRequestQueue", "prepareToStop : awaitTermination = " + success);
        } catch (InterruptedException ie) {
            Log.e("EmojiRequestQueue", "prepareToStop : awaitTermination interrupted.");
        }
        if (queue.isEmpty()) {
            return;
        }
        for (Runnable runnable : queue) {
            // Each drained request is posted separately. Because executeOnUiThread then runs on
            // the UI thread, its runOnUiThread call executes the request inline.
            engine.getCameraContext().getActivity().runOnUiThread(() -> executeOnUiThread(runnable));
        }
    }

    /**
     * @param requestId request to remove
     * @return If request is successfully removed, return true.
     */
    public boolean removeRequest(RequestId requestId) {
        Log.d("EmojiRequestQueue", "removeRequest : " + requestId.name());
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "removeRequest : Queue is not running.");
            return false;
        }
        // Removes only the first pending request with a matching id; a running request cannot be
        // removed this way.
        for (Runnable runnable : threadPool.getQueue()) {
            Request request = (Request) runnable;
            if (request.getRequestId().getId() == requestId.getId()) {
                if (threadPool.remove(request)) {
                    // Passing -1 prints no current id in the debug line, even if a request is
                    // running.
                    threadPool.logQueueState(-1);
                    return true;
                }
            }
        }
        Log.w("EmojiRequestQueue", "Failed to remove : " + requestId.name());
        return false;
    }

    public void setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
    }

    public void start() {
        // A ThreadPoolExecutor cannot be restarted once shutdown begins, so a new pool replaces
        // any pool in that condition. A running pool is kept, so repeated calls are harmless.
        if (threadPool == null || threadPool.isShutdown() || threadPool.isTerminated()
                || threadPool.isTerminating()) {
            threadPool = new RequestThreadPool();
        }
    }

    public void stop() {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "stop - Queue is not running. Return.");
            return;
        }
        // Until the pool has terminated after prepareToStop, stop leaves it in place so deferred
        // and drained requests can still use its hooks.
        if (!threadPool.isTerminated()) {
            Log.w("EmojiRequestQueue", "stop - queue is not terminated. cannot stop.");
            return;
        }
        threadPool = null;
    }

    private void deferAddRequest(RequestId requestId) {
        // The request is built only when the UI thread reaches it, and only if a pool still exists
        // at that point.
        engine.getCameraContext().getActivity().runOnUiThread(() -> executeOnUiThread(requestId));
    }

    private void deferAddRequest(RequestId requestId, Object object) {
        engine.getCameraContext().getActivity().runOnUiThread(() -> executeOnUiThread(requestId, object));
    }

    private void executeOnUiThread(RequestId requestId) {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "executeOnUiThread : " + requestId
                    + " - Queue is not running. Return.");
            return;
        }
        Request request =
                RequestBuilder.createRequest(engine, holder, requestId);
        // The hooks are called by hand with the main thread, so state checks, waits and the queue
        // lock apply as they do on the worker. Since this code runs on the UI thread,
        // runOnUiThread executes the request inline between the two hooks.
        threadPool.beforeExecute(engine.getCameraContext().getActivity().getMainLooper().getThread(),
                request);
        engine.getCameraContext().getActivity().runOnUiThread(request);
        threadPool.afterExecute(request, null);
    }

    private void executeOnUiThread(RequestId requestId, Object object) {
        if (threadPool == null) {
            Log.w("EmojiRequestQueue", "executeOnUiThread : " + requestId
                    + " - Queue is not running. Return.");
            return;
        }
        Request request =
                RequestBuilder.createRequest(engine, holder, requestId, object);
        threadPool
                .beforeExecute(engine.getCameraContext().getActivity().getMainLooper().getThread(),
                        request);
        engine.getCameraContext().getActivity().runOnUiThread(request);
        threadPool.afterExecute(request, null);
    }

    /**
     * Used for requests drained by prepareToStop; it reuses the already built request instead of
     * building a new one from an id.
     */
    private void executeOnUiThread(Runnable request) {
        threadPool
                .beforeExecute(engine.getCameraContext().getActivity().getMainLooper().getThread(),
                        request);
        engine.getCameraContext().getActivity().runOnUiThread(request);
        threadPool.afterExecute(request, null);
    }

    /**
     * Single-thread executor whose hooks gate each request on engine state and hold it after
     * execution until it is signaled. Its own lock guards the wait flags below and is separate
     * from the outer queue lock.
     */
    private class RequestThreadPool extends ThreadPoolExecutor {
        private ReentrantLock lock = new ReentrantLock();
        private Condition condition = lock.newCondition();
        private StringBuilder logBuilder = new StringBuilder();
        /**
         * False while a skippable request may still wait; set true by a signal, an allowed
         * interrupt or a timeout.
         */
        private boolean signaled = true;
        /**
         * Set by either interrupt method and cleared only when the next skippable request starts.
         * If it is still set after the wait, the request's onFailure runs.
         */
        private boolean interrupted = false;
        /**
         * Taken from isRecoverable. When false, an interrupt marks the request as failed but does
         * not wake it.
         */
        private boolean interruptible = true;
        /**
         * Id of the running skippable request, or -1 when there is none, so that signals and
         * interrupts by id reach only that request.
         */
        private int currentRequestId = -1;

        private RequestThreadPool() {
            // One core thread, one maximum thread and an unbounded queue give strict one-at-a-time
            // FIFO execution. The 10-minute keep-alive does not apply because core threads do not
            // time out by default.
            super(1, 1, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
            // Tasks offered after shutdown are dropped without an exception; addRequest routes
            // such requests to the UI thread instead.
            setRejectedExecutionHandler(new DiscardPolicy());
        }

        /**
         * Synchronized because the worker and removeRequest callers share one builder. It prints
         * the running id in the first brackets and pending ids in the second: running 5 with 3 and
         * 7 queued prints "[5] [3 7 ]".
         */
        private synchronized void logQueueState(int currentRequestId) {
            if (!Util.DEBUG) {
                return;
            }
            logBuilder.setLength(0);
            if (currentRequestId == -1) {
                logBuilder.append("[  ] [");
            } else {
                logBuilder.append("[").append(currentRequestId).append("] [");
            }
            for (Runnable runnable : getQueue()) {
                logBuilder.append(((Request) runnable).getRequestId().getId()).append(' ');
            }
            logBuilder.append(']');
            Log.d("EmojiRequestQueue", logBuilder.toString());
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Request request = (Request) r;
            // Only a skippable request that is not yet done waits. The wait happens after the
            // request body runs, so the queue lock is still held throughout.
            if (request.isSkippable() && !request.isDone()) {
                lock.lock();
                try {
                    // Rechecks the flag after each wake-up, so a spurious wake-up does not end the
                    // wait early.
                    while (!signaled) {
                        Log.v("EmojiRequestQueue",
                                "Waiting for a signal : " + request.getRequestId().name());
                        // Each pass waits up to the request's own timeout; await returns false
                        // when that time elapses without a signal.
                        if (condition.await(request.getTimeoutMs(), TimeUnit.MILLISECONDS)) {
                            Log.d("EmojiRequestQueue",
                                    "Signaled : " + request.getRequestId().name());
                        } else {
                            // A timeout ends the wait and lets the request clean up. It counts as
                            // failure only if interrupted is also set.
                            signaled = true;
                            Log.e("EmojiRequestQueue",
                                    "Blocking request timeout! : " + request.getRequestId().name());
                            request.onCleanup();
                        }
                    }
                    if (interrupted) {
                        Log.w("EmojiRequestQueue",
                                "Interrupted : " + request.getRequestId().name());
                        request.onFailure();
                    }
                } catch (InterruptedException e) {
                    Log.e("EmojiRequestQueue",
                            "InterruptedException : " + request.getRequestId().name());
                    request.onFailure();
                    // Restores the interrupt status that await cleared.
                    Thread.currentThread().interrupt();
                } finally {
                    lock.unlock();
                }
            }
            // The final state and capture state are applied only after any wait, so they take
            // effect once the request has fully completed.
            if (request.getState() != null) {
                engine.changeState(request.getState());
            }
            if (request.getCaptureState() != null) {
                engine.changeCaptureState(request.getCaptureState());
            }
            // Fires after each request that leaves no pending work, on whichever thread ran it,
            // and only while the camera context reports running.
            if (getQueue().isEmpty() && emptyListener != null && engine.getCameraContext()
                    .isRunning()) {
                emptyListener.onEmpty();
            }
            interruptible = true;
            currentRequestId = -1;
            Log.v("EmojiRequestQueue",
                    "afterExecute : " + request.getRequestId() + "(" + request.getRequestId()
                            .getId() + ")");
            logQueueState(currentRequestId);
            // Releases the queue lock taken in beforeExecute
            RequestQueue.this.lock.unlock();
            try {
                // Returns at once in normal operation. During prepareToStop it keeps this worker
                // from taking the next request until the pool is shut down, for at most 5 seconds.
                stopLatch.await(5000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w("EmojiRequestQueue", "afterExecute : interrupted while waiting stop latch.");
            }
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            // Taken first and held until afterExecute, so prepareToStop cannot shut the pool down
            // in the middle of a request.
            RequestQueue.this.lock.lock();
            Request request = (Request) r;
            Log.v("EmojiRequestQueue",
                    "beforeExecute : " + request.getRequestId() + "(" + request.getRequestId()
                            .getId() + ")");
            // The checks see the state left by earlier requests, before this request's target
            // state is applied. A failed check cancels the request, but the thread still receives
            // it.
            if (!request.isStateAllowed(engine.getCurrentState())) {
                Log.w("EmojiRequestQueue",
                        "Invalid request for current state(" + engine.getCurrentState().name()
                                + ")");
                request.cancel();
            } else if (!request.isCaptureStateAllowed(engine.getCurrentCaptureState())) {
                Log.w("EmojiRequestQueue", "Invalid request for current capture state("
                        + engine.getCurrentCaptureState().name() + ")");
                request.cancel();
            } else {
                // The target and pre-capture states are applied now; the final ones come from
                // getState and getCaptureState in afterExecute.
                if (request.getTargetState() != null) {
                    engine.changeState(request.getTargetState());
                }
                if (request.getPreCaptureState() != null) {
                    engine.changeCaptureState(request.getPreCaptureState());
                }
                if (request.isSkippable()) {
                    lock.lock();
                    try {
                        signaled = false;
                        interrupted = false;
                        // Starts unsignaled so that afterExecute waits. interrupted is cleared so
                        // an interrupt aimed at an earlier request does not fail this one.
                        interruptible = request.isRecoverable();
                        currentRequestId = request.getRequestId().getId();
                    } finally {
                        lock.unlock();
                    }
                } else {
                    lock.lock();
                    try {
                        // Non-skippable requests never wait and cannot be reached by id.
                        signaled = true;
                        interruptible = true;
                        currentRequestId = -1;
                    } finally {
                        lock.unlock();
                    }
                }
            }
            logQueueState(request.getRequestId().getId());
            super.beforeExecute(t, r);
        }

        void interruptIfCurrent(RequestId requestId) {
            lock.lock();
            try {
                // Acts only when the id matches the running skippable request.
                if (requestId.getId() == currentRequestId) {
                    if (interruptible) {
                        signaled = true;
                        condition.signalAll();
                    }
                    interrupted = true;
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Unlike interruptIfCurrent, it ignores ids and marks whatever is current, even when no
         * skippable request is running.
         */
        void interruptCurrentRequest() {
            Log.v("EmojiRequestQueue", "interruptCurrentRequest");
            lock.lock();
            try {
                Log.d("EmojiRequestQueue", "interruptCurrentRequest : current request = "
                        + currentRequestId + ", interruptible = " + interruptible);
                if (interruptible) {
                    signaled = true;
                    condition.signalAll();
                }
                interrupted = true;
            } finally {
                lock.unlock();
            }
        }

        boolean isWaitingFor(RequestId requestId) {
            lock.lock();
            try {
                // False once signaled, or when a different request, or none, is current.
                return requestId.getId() == currentRequestId && !signaled;
            } finally {
                lock.unlock();
            }
        }

        void signalIfCurrent(RequestId requestId) {
            lock.lock();
            try {
                if (requestId.getId() == currentRequestId) {
                    signaled = true;
                    condition.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void terminated() {
            super.terminated();
        }
    }

    /**
     * Invoked from afterExecute when the pending queue is empty and the camera context is running.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
