/*
 * Runs camera requests one at a time on a single worker thread, checking each against the engine
 * state and holding the queue on exclusive requests until they are signaled. RequestThreadPool's
 * beforeExecute checks canRunIn, applies the expected state and records the current exclusive
 * request; afterExecute waits for notifyRequest, interruptRequest or a timeout, applies the
 * resulting state and fires the EmptyListener. mRequestLock spans both hooks, so prepareToStop can
 * only shut the pool down between requests. Call start before adding requests; after
 * prepareToStop, new and leftover requests run on the UI thread, and stop clears the terminated
 * pool.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ThreadPoolExecutor based request queue to control actually send request to MakerInterface
 */
public class RequestQueue {

    private static final String TAG = "ProfileRequestQueue";
    /**
     * Null until start and again after stop; the request methods check it first and then do
     * nothing or return a neutral result.
     */
    private RequestThreadPool mThreadPool;
    /**
     * Fair lock held by the thread running a request from beforeExecute until afterExecute; both
     * hooks run on one thread in both the pool path and the UI-thread path, as an unlock must come
     * from the owning thread. Fairness lets prepareToStop, once queued on it, get it before the
     * worker's next beforeExecute.
     */
    private final ReentrantLock mRequestLock = new ReentrantLock(true);
    /**
     * Starts at count zero so the await at the end of afterExecute returns at once; prepareToStop
     * swaps in a count-one latch until shutdownNow has drained the queue, so the worker cannot
     * start the next queued request in between.
     */
    private CountDownLatch mStopLatch = new CountDownLatch(0);
    private final Context mContext;
    private final Engine mEngine;
    private final MakerHolder mHolder;
    /**
     * Called from afterExecute on whichever thread ran the request, while mRequestLock is still
     * held.
     */
    private EmptyListener mEmptyListener;

    public RequestQueue(Context context, Engine engine, MakerHolder holder) {
        mContext = context;
        mEngine = engine;
        mHolder = holder;
    }

    /**
     * Builds the request from the id and argument. With no pool the request is dropped; once the
     * pool is shut down it is posted to the UI thread instead, so requests issued during or after
     * prepareToStop still run.
     */
    public void addRequest(RequestId requestId, Object object) {
        Log.d(TAG, "addRequest : " + requestId.name() + ", " + object.toString());

        if (mThreadPool == null) {
            Log.w(TAG, "addRequest : Queue is not running. Return.");
            return;
        }

        if (mThreadPool.isShutdown()) {
            postRequest(requestId, object);
        } else {
            mThreadPool.execute(RequestBuilder.create(mEngine, mHolder, requestId, object));
        }
    }

    /**
     * Same routing as the overload above, for requests that take no argument.
     */
    public void addRequest(RequestId requestId) {
        Log.d(TAG, "addRequest : " + requestId.name());
        if (mThreadPool == null) {
            Log.w(TAG, "addRequest : Queue is not running. Return.");
            return;
        }

        if (mThreadPool.isShutdown()) {
            postRequest(requestId);
        } else {
            mThreadPool.execute(RequestBuilder.create(mEngine, mHolder, requestId));
        }
    }

    /**
     * Affects only the running exclusive request, and only when its id matches; queued requests
     * with that id are left alone, and removeRequest handles those.
     */
    public void interruptRequest(RequestId requestId) {
        Log.d(TAG, "interruptRequest : " + requestId.name());
        if (mThreadPool == null) {
            Log.w(TAG, "interruptRequest : Queue is not running.");
            return;
        }
        mThreadPool.interrupt(requestId);
    }

    /**
     * Looks only at pending requests, so it can be true while a request is still running or
     * waiting for its signal.
     */
    public boolean isEmpty() {
        if (mThreadPool == null) {
            Log.w(TAG, "isEmpty : Queue is not running.");
            return true;
        }
        return mThreadPool.getQueue().isEmpty();
    }

    /**
     * Matches by numeric id among queued requests only, not the running one. Each queued entry can
     * be cast to Request because only RequestBuilder results are submitted.
     */
    public boolean isRequested(RequestId requestId) {
        if (mThreadPool == null) {
            Log.w(TAG, "isRequested : Queue is not running.");
            return false;
        }
        for (Runnable runnable : mThreadPool.getQueue()) {
            if (((Request)runnable).getRequestId().getId() == requestId.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while the exclusive request with this id is current and unsignaled, which starts
     * in its beforeExecute, before execute has even run.
     */
    public boolean isWaiting(RequestId requestId) {
        if (mThreadPool == null) {
            Log.w(TAG, "isWaiting : Queue is not running.");
            return false;
        }
        return mThreadPool.isWaiting(requestId);
    }

    /**
     * A signal that arrives before afterExecute starts waiting is kept in the signaled flag, so
     * that wait is skipped; ids that are not current are ignored.
     */
    public void notifyRequest(RequestId requestId) {
        Log.d(TAG, "notifyRequest : " + requestId.name());
        if (mThreadPool == null) {
            Log.w(TAG, "notifyRequest : Queue is not running.");
            return;
        }
        mThreadPool.notifyWaiting(requestId);
    }

    /**
     * Shuts the pool down between requests and hands queued requests to the UI thread. Order
     * matters: the latch is armed first so the worker stays parked after its current request;
     * interruptCurrentRequest wakes a cancelable exclusive wait so that request releases
     * mRequestLock; holding the lock guarantees no request sits between its hooks when shutdownNow
     * drains the queue; the latch is then released and termination awaited for up to 60 seconds.
     */
    public void prepareToStop() {
        if (mThreadPool == null) {
            Log.w(TAG, "prepareToStop : Queue is not running. Return.");
            return;
        }

        Log.d(TAG, "prepareToStop : RequestLock - isLocked = " + mRequestLock.isLocked());

        mStopLatch = new CountDownLatch(1);

        // A non-cancelable exclusive request is only flagged here; its wait lasts until a notify
        // or its timeout, and lock() below blocks that long.
        mThreadPool.interruptCurrentRequest();
        mRequestLock.lock();
        List<Runnable> leftRequestList;
        try {
            Log.d(TAG, "prepareToStop : shutdownNow");
            // Returns the requests that never started and interrupts the worker thread; the list
            // is empty when nothing was queued.
            leftRequestList = mThreadPool.shutdownNow();

            Log.v(TAG, "prepareToStop : Queue size = " + leftRequestList.size());
            if (Util.DEBUG) {
                for (Runnable runnable : leftRequestList) {
                    Log.d(TAG, "Queue : [" + ((Request)runnable).getRequestId().getId() + "]");
                }
            }
        } finally {
            mRequestLock.unlock();
            // Counting down in finally frees a worker parked in afterExecute even if shutdownNow
            // throws.
            mStopLatch.countDown();
        }

        Log.v(TAG, "prepareToStop : awaitTermination");
        try {
            // False means the worker is still busy after 60 seconds; the leftover requests are
            // replayed regardless.
            Log.v(TAG, "prepareToStop : awaitTermination = " + mThreadPool.awaitTermination(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            Log.e(TAG, "prepareToStop : awaitTermination interrupted.");
        }

        // Leftovers are replayed in their queue order, each through runRunnable so the state check
        // and exclusive wait still apply.
        if (leftRequestList.isEmpty()) {
            return;
        }

        // Requests left in the queue are run on the UI thread instead.
        for (Runnable runnable : leftRequestList) {
            ((Activity)mContext).runOnUiThread(() -> runRunnable(runnable));
        }
    }

    /**
     * Removes only the first queued request with this id, so duplicates stay queued; a request
     * that is already running cannot be removed and gives false.
     */
    public boolean removeRequest(RequestId requestId) {
        Log.d(TAG, "removeRequest : " + requestId.name());
        if (mThreadPool == null) {
            Log.w(TAG, "removeRequest : Queue is not running.");
            return false;
        }
        for (Runnable runnable : mThreadPool.getQueue()) {
            if (((Request)runnable).getRequestId().getId() == requestId.getId() && mThreadPool.remove(runnable)) {
                mThreadPool.logQueue(-1);
                return true;
            }
        }

        Log.w(TAG, "Failed to remove : " + requestId.name());
        return false;
    }

    /**
     * Makes a fresh pool when there is none or the old one is shutting down or finished; a live
     * pool is kept, so a second call reuses it.
     */
    public void start() {
        if (mThreadPool == null || mThreadPool.isShutdown()
                || mThreadPool.isTerminated() || mThreadPool.isTerminating()) {
            mThreadPool = new RequestThreadPool();
        }
    }

    /**
     * Clears the pool only after it has terminated, which takes prepareToStop first; otherwise the
     * pool is kept and later calls still see it.
     */
    public void stop() {
        if (mThreadPool == null) {
            Log.w(TAG, "stop - Queue is not running. Return.");
        } else if (mThreadPool.isTerminated()) {
            mThreadPool = null;
        } else {
            Log.w(TAG, "stop - queue is not terminated. cannot stop.");
        }
    }

    /**
     * Reached only through postRequest, so it already runs on the UI thread, where runOnUiThread
     * executes the request immediately. That keeps beforeExecute, the request and afterExecute in
     * sequence on one thread, as mRequestLock needs; the exclusive wait and the stop-latch wait in
     * afterExecute therefore also happen on the UI thread.
     */
    private void runRequest(RequestId requestId, Object object) {
        if (mThreadPool == null) {
            Log.w(TAG, "executeOnUiThread : " + requestId + " - Queue is not running. Return.");
            return;
        }

        Request request = RequestBuilder.create(mEngine, mHolder, requestId, object);
        mThreadPool.beforeExecute(((Activity)mContext).getMainLooper().getThread(), request);
        ((Activity)mContext).runOnUiThread(request);
        mThreadPool.afterExecute(request, null);
    }

    /**
     * Argument-free twin of the method above.
     */
    private void runRequest(RequestId requestId) {
        if (mThreadPool == null) {
            Log.w(TAG, "executeOnUiThread : " + requestId + " - Queue is not running. Return.");
            return;
        }

        Request request = RequestBuilder.create(mEngine, mHolder, requestId);
        mThreadPool.beforeExecute(((Activity)mContext).getMainLooper().getThread(), request);
        ((Activity)mContext).runOnUiThread(request);
        mThreadPool.afterExecute(request, null);
    }

    /**
     * Same hook sequence as runRequest for a request that is already built, used for the requests
     * prepareToStop drained.
     */
    private void runRunnable(Runnable runnable) {
        mThreadPool.beforeExecute(((Activity)mContext).getMainLooper().getThread(), runnable);
        ((Activity)mContext).runOnUiThread(runnable);
        mThreadPool.afterExecute(runnable, null);
    }

    /**
     * Defers to the UI thread so that runRequest, and the runOnUiThread call inside it, execute
     * there.
     */
    private void postRequest(RequestId requestId, Object object) {
        ((Activity)mContext).runOnUiThread(() -> runRequest(requestId, object));
    }

    private void postRequest(RequestId requestId) {
        ((Activity)mContext).runOnUiThread(() -> runRequest(requestId));
    }

    /**
     * Single-thread executor whose hooks wrap each request with a state check and, for exclusive
     * requests, a condition wait guarded by its own lock.
     */
    private class RequestThreadPool extends ThreadPoolExecutor {

        private final ReentrantLock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();
        private final StringBuilder logBuilder = new StringBuilder();
        /**
         * True when no wait is pending; beforeExecute clears it for an exclusive request, and a
         * notify, a cancelable interrupt or a timeout sets it again.
         */
        private boolean signaled = true;
        /**
         * Records a cancel of the current request; afterExecute checks it once the wait ends and
         * then calls onCancel.
         */
        private boolean interrupted = false;
        /**
         * Copied from isCancelable; when false an interrupt only sets the flag and does not end
         * the wait.
         */
        private boolean interruptible = true;
        /**
         * Id of the current exclusive request, or -1 when there is none.
         */
        private int currentRequestId = -1;

        private RequestThreadPool() {
            // One core thread, one maximum thread and an unbounded queue, so requests run one at a
            // time in submission order.
            super(1, 1, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
            // A rejected submission, such as one that races with shutdown, is dropped without an
            // exception.
            setRejectedExecutionHandler(new DiscardPolicy());
        }

        /**
         * Example: with TAKE_PICTURE (526) current and cancelable, interrupt(TAKE_PICTURE) ends
         * the wait at once and afterExecute calls onCancel; interrupt(STOP_PREVIEW) changes
         * nothing.
         */
        void interrupt(RequestId requestId) {
            lock.lock();
            try {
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
         * Unlike interrupt, needs no id match; with no exclusive request current it still sets
         * interrupted, which the next exclusive request's beforeExecute resets.
         */
        void interruptCurrentRequest() {
            Log.v(TAG, "interruptCurrentRequest");
            lock.lock();
            try {
                Log.d(TAG, "interruptCurrentRequest : current request = " + currentRequestId + ", interruptible = " + interruptible);
                if (interruptible) {
                    signaled = true;
                    condition.signalAll();
                }
                interrupted = true;
            } finally {
                lock.unlock();
            }
        }

        boolean isWaiting(RequestId requestId) {
            lock.lock();
            try {
                return requestId.getId() == currentRequestId && !signaled;
            } finally {
                lock.unlock();
            }

        }

        void notifyWaiting(RequestId requestId) {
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

        /**
         * Takes mRequestLock first and keeps it until afterExecute. A request not allowed in the
         * current engine state is marked done; otherwise the engine moves to the request's
         * expected state before execute runs, and an exclusive request becomes current with its
         * wait pending, while a non-exclusive one leaves signaled set so nothing waits.
         */
        @Override
        protected void beforeExecute(Thread t, Runnable r) {

            mRequestLock.lock();
            Request request = (Request) r;

            Log.v(TAG, "beforeExecute : " + request.getRequestId() + "(" + request.getRequestId().getId() + ")");

            // The state is read when the request reaches the head of the queue, so a request
            // queued while the state was valid is still rejected if the state has changed since.
            if (!request.canRunIn(mEngine.getCurrentState())) {
                Log.w(TAG, "Invalid request for current state(" + mEngine.getCurrentState().name() + ")");
                request.markDone();
            } else {

                if (request.getExpectedState() != null) {
                    mEngine.changeState(request.getExpectedState());
                }

                if (request.isExclusive()) {
                    lock.lock();
                    try {
                        signaled = false;
                        interrupted = false;
                        interruptible = request.isCancelable();
                        currentRequestId = request.getRequestId().getId();
                    } finally {
                        lock.unlock();
                    }
                } else {
                    lock.lock();
                    try {
                        signaled = true;
                        interruptible = true;
                        currentRequestId = -1;
                    } finally {
                        lock.unlock();
                    }
                }
            }

            // Logs the running id followed by the ids still queued.
            logQueue(request.getRequestId().getId());
            super.beforeExecute(t, r);
        }

        /**
         * Blocks while an exclusive request is not done and not yet signaled, then applies the
         * request's resulting state, notifies the empty listener, releases mRequestLock and,
         * during prepareToStop, parks on the stop latch for up to 5 seconds.
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);

            Request request = (Request) r;
            // Exclusive requests block the queue until they are signaled or time out.
            if (request.isExclusive() && !request.isDone()) {
                lock.lock();
                try {
                    // The loop also absorbs spurious wakeups. Example: with a 3000 ms timeout and
                    // no notify, await returns false after about 3000 ms, signaled is set so the
                    // loop ends, and onAbort runs.
                    while (!signaled) {
                        Log.v(TAG, "Waiting for a signal : " + request.getRequestId().name());
                        if (!condition.await(request.getTimeoutMillis(), TimeUnit.MILLISECONDS)) {
                            signaled = true;
                            Log.e(TAG, "Blocking request timeout! : " + request.getRequestId().name());
                            request.onAbort();
                        } else {
                            Log.d(TAG, "Signaled : " + request.getRequestId().name());
                        }
                    }
                    // Checked after the wait, so a request interrupted while not cancelable still
                    // gets onCancel once a notify or its timeout ends the wait; after a timeout
                    // both onAbort and onCancel can run.
                    if (interrupted) {
                        Log.w(TAG, "Interrupted : " + request.getRequestId().name());
                        request.onCancel();
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException : " + request.getRequestId().name());
                    request.onCancel();
                    // Restores the thread's interrupt status, which shutdownNow sets on the
                    // worker.
                    Thread.currentThread().interrupt();
                } finally {
                    lock.unlock();
                }
            }

            // Applied only after any wait, so whatever getState reports after execute, onAbort or
            // onCancel takes effect here.
            if (request.getState() != null) {
                mEngine.changeState(request.getState());
            }

            // Fires only when nothing else is queued, so a burst of requests gives one callback
            // after the last of them.
            if (getQueue().isEmpty()) {
                if (mEmptyListener != null && mEngine.isRunning()) {
                    mEmptyListener.onEmpty();
                }
            }

            interruptible = true;
            currentRequestId = -1;

            Log.v(TAG, "afterExecute : " + request.getRequestId() + "(" + request.getRequestId().getId() + ")");
            logQueue(-1);

            // Released before the latch wait so prepareToStop can take it; the thread then stays
            // here until the latch is counted down or 5 seconds pass, which keeps it from starting
            // the next queued request.
            mRequestLock.unlock();

            try {
                mStopLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "afterExecute : interrupted while waiting stop latch.");
            }
        }

        /**
         * Synchronized because the shared logBuilder is used from the worker thread, the UI thread
         * and removeRequest callers. Example: 400 running with 500 and 800 queued gives "[400]
         * [500 800 ]", and nothing running gives "[  ] [500 800 ]".
         */
        synchronized private void  logQueue(int runningRequest) {
            if (!Util.DEBUG) {
                return;
            }
            logBuilder.setLength(0);
            if (runningRequest == -1) {
                logBuilder.append("[  ] [");
            } else {
                logBuilder.append("[").append(runningRequest).append("] [");
            }
            for (Runnable runnable : getQueue()) {
                logBuilder.append(((Request)runnable).getRequestId().getId());
                logBuilder.append(' ');
            }
            logBuilder.append(']');
            Log.d(TAG, logBuilder.toString());
        }

        @Override
        protected void terminated() {
            super.terminated();
        }
    }

    /**
     * Callback for the moment the queue drains after a request, as long as the engine reports it
     * is running.
     */
    public interface EmptyListener {
        void onEmpty();
    }

    /**
     * Can be set at any time, including before start; null turns the callback off.
     */
    public void setEmptyListener(EmptyListener emptyListener) {
        mEmptyListener = emptyListener;
    }
}
