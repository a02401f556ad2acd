/*
 * Routes image-processing requests to one of two processors. An immediate processor handles
 * capture shots synchronously on the caller's thread, and a post-processor handles background
 * work. One shared instance holds both. The immediate processor is created and released under a
 * ReentrantLock with a condition, and the post-processor under a separate monitor. In an immediate
 * sequence, the first shot pauses the post-processor, and the last shot (or an error shot)
 * schedules its resume 1500 ms later. The pending resume future is kept so that a later pause can
 * cancel it or wait for it. Post-processor events pass through internal forwarders to whichever
 * client callbacks are set at that moment.
 */
package com.samsung.android.camera.core2.processor.manager;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.exception.AbortProcessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.ImmediateProcessor;
import com.samsung.android.camera.core2.processor.PostProcessor;
import com.samsung.android.camera.core2.processor.ProcessCallback;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessResult;
import com.samsung.android.camera.core2.processor.ProcessorStatusCallback;
import com.samsung.android.camera.core2.processor.gppm.GppmStateManager;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PictureProcessorManager implements ProcessorManagerInterface {
    private static final CLog.Tag TAG = new CLog.Tag(PictureProcessorManager.class.getSimpleName());

    /**
     * Created in initializePPP and kept after deinitializePPP, which only asks it to deinitialize.
     * It is replaced only when tryRecycle returns false.
     */
    private PostProcessor mPostProcessor;
    /**
     * Non-null from initialize until deinitialize. Creation, release and processing all happen
     * under mImmediateProcessorLock.
     */
    private ImmediateProcessor mImmediateProcessor;

    private final ReentrantLock mImmediateProcessorLock = new ReentrantLock();
    /**
     * Signalled by deinitialize after it clears mImmediateProcessor. initialize waits on it so
     * that a new processor is built only once the previous one is released.
     */
    private final Condition mImmediateProcessorReleaseCond = mImmediateProcessorLock.newCondition();
    /**
     * In seconds. initialize throws InvalidOperationException if the previous processor is still
     * set after waiting this long.
     */
    private final static long IMMEDIATE_PROCESSOR_ACQUIRE_TIMEOUT = 7;
    /**
     * Resume scheduled by endSequence. A following first shot or pausePPP cancels it, or waits for
     * it if it is already running, so a late resume cannot undo their pause.
     */
    private ScheduledFuture<?> mPostProcessorResumeFuture;
    private final Object mPostProcessorResumeFutureLock = new Object();

    /**
     * Client callbacks are plain fields. Every reader copies one into a local first, so the null
     * check and the call use the same reference.
     */
    private ImmediateProcessCallback mImmediateProcessCallback;
    private PostProcessCallback mPostProcessCallback;
    private PPPStatusCallback mPPPStatusCallback;

    private final Object mPostProcessorLock = new Object();

    /**
     * Set by initializePPP and cleared by deinitializePPP. It is read and written only under
     * mPostProcessorLock.
     */
    private boolean mIsPPPInitialized;

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once, even when several threads race.
     */
    private static class LazyHolder {
        private static final PictureProcessorManager INSTANCE = new PictureProcessorManager();
    }

    private PictureProcessorManager() {
        CLog.i(TAG, "PictureProcessorManager");
    }

    public static ProcessorManagerInterface getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected void finalize() {}

    @Override
    public void initialize(CamCapability camCapability, Context context) {
        mImmediateProcessorLock.lock();
        try {
            // The loop re-checks after every wake-up, because await can return spuriously.
            // Example: deinitialize on another thread clears the old processor and signals, await
            // returns true, the loop sees null, and a new processor is built.
            while (mImmediateProcessor != null) {
                if (!mImmediateProcessorReleaseCond.await(IMMEDIATE_PROCESSOR_ACQUIRE_TIMEOUT, TimeUnit.SECONDS)) {
                    throw new InvalidOperationException(String.format(Locale.UK, "Releasing immediateProcessor can't be done by %d sec", IMMEDIATE_PROCESSOR_ACQUIRE_TIMEOUT));
                }
            }

            CLog.i(TAG, "initialize E");
            mImmediateProcessor = new ImmediateProcessor(camCapability, context);
            CLog.i(TAG, "initialize X");
        } catch (InterruptedException e) {
            // The interrupt becomes an unchecked InvalidOperationException. The finally block
            // still releases the lock.
            throw new InvalidOperationException("Got unexpected interrupt during wait for releasing immediateProcessor", e);
        } finally {
            mImmediateProcessorLock.unlock();
        }
    }

    @Override
    public void initializePPP(Context context) {
        synchronized (mPostProcessorLock) {
            CLog.i(TAG, "initializePPP");

            // A recyclable post-processor is reused with its running thread. Otherwise it is
            // dropped, and a new one is created with its thread started.
            if(mPostProcessor != null && !mPostProcessor.tryRecycle()) {
                mPostProcessor = null;
            }

            if(mPostProcessor == null) {
                mPostProcessor = new PostProcessor(context);
                mPostProcessor.startPostProcessThread();
            }
            // The processor always gets the internal forwarders, never the client callbacks, so
            // clients can swap callbacks without touching the processor.
            mPostProcessor.setProcessorCallback(mPostProcessorCallback);
            mPostProcessor.setProcessorStatusCallback(mProcessorStatusCallback);

            mIsPPPInitialized = true;
        }
    }

    /**
     * Compares the calling app's package name with two fixed names. Only those apps trigger the
     * GppmStateManager force start and force stop notifications.
     */
    private boolean isSamsungCamera(Context context) {
        return Arrays.stream(new String[]{"com.sec.android.app.camera", "com.samsung.android.app.galaxyraw"})
                .anyMatch(pkg -> pkg.equals(context.getPackageName()));
    }

    @Override
    public boolean isPPPInitialized() {
        synchronized (mPostProcessorLock) {
            return mIsPPPInitialized;
        }
    }

    @Override
    public void enqueuePppRecoveryDraftImageWork(Context context) {

    }

    /**
     * Forwards each post-processor event to the current mPostProcessCallback. When none is set,
     * for example after deinitializePPP, the event is logged and dropped.
     */
    private final ProcessCallback mPostProcessorCallback = new ProcessCallback() {
        @Override
        public void onDraftPictureSaved(int requestId, Uri uri, File tempFile) {
            ProcessCallback cb = mPostProcessCallback;
            if (cb != null) {
                cb.onDraftPictureSaved(requestId, uri, tempFile);
            } else {
                CLog.w(TAG, "can't invoke onDraftPictureSaved : postProcessCallback is null");
            }
        }

        @Override
        public void onRequestCollectionCompleted(int requestId) {
            ProcessCallback cb =  mPostProcessCallback;
            if (cb != null) {
                cb.onRequestCollectionCompleted(requestId);
            } else {
                CLog.w(TAG, "can't invoke onRequestCollectionCompleted : postProcessCallback is null");
            }
        }

        @Override
        public void onRequestCollectionStopped(int requestId) {
            ProcessCallback cb =  mPostProcessCallback;
            if (cb != null) {
                cb.onRequestCollectionStopped(requestId);
            } else {
                CLog.w(TAG, "can't invoke onRequestCollectionStopped : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessProgress(ProcessResult<ImageBuffer> result, int percentage) {
            ProcessCallback cb =  mPostProcessCallback;
            if (cb != null) {
                cb.onProcessProgress(result, percentage);
            } else {
                CLog.w(TAG, "can't invoke onProcessProgress : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessCompleted(ProcessResult<ImageBuffer> result, File tempFile) {
            ProcessCallback cb =  mPostProcessCallback;
            if (cb != null) {
                cb.onProcessCompleted(result, tempFile);
            } else {
                CLog.w(TAG, "can't invoke onProcessCompleted : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessError(int requestId) {
            ProcessCallback cb =  mPostProcessCallback;
            if (cb != null) {
                cb.onProcessError(requestId);
            } else {
                CLog.w(TAG, "can't invoke onProcessError : postProcessCallback is null");
            }
        }
    };

    /**
     * Same forwarding for sequence-count changes. With no status callback set, only the count is
     * logged.
     */
    private final ProcessorStatusCallback mProcessorStatusCallback = new ProcessorStatusCallback() {
        @Override
        public void onPostProcessorSequenceCountChanged(int numberOfSequences) {
            ProcessorStatusCallback cb = mPPPStatusCallback;
            if(cb != null) {
                cb.onPostProcessorSequenceCountChanged(numberOfSequences);
            } else {
                CLog.w(TAG, "can't invoke onPostProcessorSequenceCountChanged : " + numberOfSequences);
            }
        }
    };

    @Override
    public void deinitializePPP() {
        synchronized (mPostProcessorLock) {
            CLog.i(TAG, "deinitializePPP");
            // The post-processor reference is kept so that the next initializePPP can try to
            // recycle it.
            if(mPostProcessor != null) {
                mPostProcessor.tryDeinitialize();
            }
            setPostProcessCallback(null);
            // Passing null makes setPPPStatusCallback log a warning instead of reporting a count.
            setPPPStatusCallback(null);
            mIsPPPInitialized = false;
        }
    }

    @Override
    public void deinitialize() {
        mImmediateProcessorLock.lock();
        try {
            CLog.i(TAG, "deinitialize E");
            if (mImmediateProcessor != null) {
                mImmediateProcessor.releaseNodeChain();
                mImmediateProcessor = null;
            }
            // Wakes one waiting initialize. It is signalled even when no processor existed.
            mImmediateProcessorReleaseCond.signal();
            CLog.i(TAG, "deinitialize X");
        } finally {
            mImmediateProcessorLock.unlock();
        }
    }

    @Override
    public void process(ProcessRequest<ImageBuffer> processRequest, Context context) {
        CLog.i(TAG, "process - %s", processRequest);
        switch (processRequest.getProcessType()) {
            case IMMEDIATE_PROCESS: {
                // single-pass loop: break ends the immediate processing early
                do {
                    // An error request whose mode can't merge incomplete input processes nothing.
                    if (ProcessRequest.Usage.ERROR == processRequest.getUsage() &&
                            !NodeController.isSupportIncompleteMerge(processRequest.getMode())) {
                        // An error request is the last one of its sequence. Once a first shot has
                        // paused post-processing, the end-of-sequence step runs here too.
                        if (processRequest.getCurrentProcessCount() > 0) {
                            endSequence(context);
                        }
                        break;
                    } else {
                        // First shot of a sequence. cancel(false) never interrupts a running
                        // resume. When cancel fails because the resume is mid-run, get blocks
                        // until it finishes, so the pause that follows wins. Example: if the
                        // previous sequence ended 1 s ago, the resume is still pending and cancel
                        // succeeds.
                        if (processRequest.getCurrentProcessCount() == 1) {
                            synchronized (mPostProcessorResumeFutureLock) {
                                if (mPostProcessorResumeFuture != null &&
                                        !mPostProcessorResumeFuture.isDone() &&
                                        !mPostProcessorResumeFuture.cancel(false)) {
                                    try {
                                        mPostProcessorResumeFuture.get();
                                    } catch (InterruptedException | ExecutionException e) {
                                        // A failed wait only reports an error. Pausing and
                                        // processing still go ahead.
                                        ImmediateProcessCallback cb = mImmediateProcessCallback;
                                        if (cb != null) {
                                            cb.onProcessError(processRequest.getSequenceId());
                                        } else {
                                            CLog.w(TAG, "can't invoke onProcessError : immediateProcessCallback is null");
                                        }
                                        CLog.e(TAG, "process is failed - postProcessorResumeFuture can't be canceled : " + e);
                                    }
                                }
                            }
                            synchronized (mPostProcessorLock) {
                                if (mPostProcessor != null) {
                                    mPostProcessor.pause();
                                }
                            }
                            if (isSamsungCamera(context)) {
                                GppmStateManager.notifyForceStart(context);
                            }
                        }

                        mImmediateProcessorLock.lock();
                        try {
                            if (mImmediateProcessor != null) {
                                // An invalid sequence leaves the loop through break. The finally
                                // block unlocks, and endSequence is skipped even on the last shot.
                                if (!mImmediateProcessor.isInvalidSequence(processRequest.getCurrentProcessCount())) {
                                    ProcessResult<ImageBuffer> result = mImmediateProcessor.process(processRequest);
                                    ImmediateProcessCallback cb = mImmediateProcessCallback;
                                    if (cb != null) {
                                        cb.onProcessProgress(result, CalculationUtils.percentage(result.getCurrentProcessCount(), result.getTotalProcessCount()));
                                        // Progress is reported for every shot, but completion only
                                        // for a result that isn't partial.
                                        if (!result.isPartialResult()) {
                                            cb.onProcessCompleted(result);
                                        }
                                    } else {
                                        CLog.w(TAG, "can't invoke onProcessProgress or onProcessCompleted : immediateProcessCallback is null");
                                    }
                                } else {
                                    CLog.w(TAG, "process is failed - invalid sequence id : " + processRequest.getSequenceId());
                                    break;
                                }
                            }
                        } catch (IllegalArgumentException | InvalidOperationException | AbortProcessException e) {
                            // After a processing failure, the processor resets the sequence and
                            // the client gets the sequence id. Control then falls through to the
                            // last-shot check, so endSequence still runs.
                            mImmediateProcessor.resetErrorSequence(processRequest);
                            ImmediateProcessCallback cb = mImmediateProcessCallback;
                            if (cb != null) {
                                cb.onProcessError(processRequest.getSequenceId());
                            } else {
                                CLog.w(TAG, "can't invoke onProcessError : immediateProcessCallback is null");
                            }
                            CLog.e(TAG, "process is failed - process for ImmediateProcessor is failed : " + e);
                        } finally {
                            mImmediateProcessorLock.unlock();
                        }
                        // On the last shot, the sequence ends.
                        if (processRequest.getCurrentProcessCount() == processRequest.getTotalProcessCount()) {
                            endSequence(context);
                        }
                    }
                } while (false);
                break;
            }
            case POST_PROCESS:
                // The reference is copied under the lock and process runs outside it, so a long
                // enqueue can't block initializePPP or deinitializePPP. With no post-processor,
                // the request is dropped.
                PostProcessor postProcessor;
                synchronized (mPostProcessorLock) {
                    postProcessor = mPostProcessor;
                }
                if (postProcessor != null) {
                    postProcessor.process(processRequest);
                }
                break;
            default:
                // Any other process type is rejected with an exception.
                throw new IllegalArgumentException(String.format(Locale.UK, "processRequest has unsupported process type(%s)", processRequest.getProcessType()));
        }
    }

    // The force-stop notification is sent and the PostProcessor resume is scheduled for 1500 ms
    // later. The future is read under mPostProcessorLock and stored under its own lock, so the two
    // locks are never held together.
    private void endSequence(Context context) {
        if (isSamsungCamera(context)) {
            GppmStateManager.notifyForceStop(context);
        }
        // With no post-processor, the stored future becomes null, replacing any earlier one.
        ScheduledFuture<?> postProcessorResumeFuture = null;
        synchronized (mPostProcessorLock) {
            if (mPostProcessor != null) {
                postProcessorResumeFuture = mPostProcessor.resumeAfter(1500L);
            }
        }
        synchronized (mPostProcessorResumeFutureLock) {
            mPostProcessorResumeFuture = postProcessorResumeFuture;
        }
    }

    @Override
    public void abortProcess(ProcessRequest<ImageBuffer> processRequest) {
        CLog.i(TAG, "abortProcess - %s", processRequest);
        // A local copy is taken so that the null check and the call see the same processor. The
        // immediate processor lock is not taken.
        ImmediateProcessor immediateProcessor = mImmediateProcessor;
        if (immediateProcessor != null) {
            immediateProcessor.abortProcess(processRequest);
        }
    }

    @Override
    public void setImmediateProcessCallback(ImmediateProcessCallback callback) {
        mImmediateProcessCallback = callback;
    }

    @Override
    public void setPostProcessCallback(PostProcessCallback callback) {
        mPostProcessCallback = callback;
    }

    @Override
    public void setPPPStatusCallback(PPPStatusCallback callback) {
        mPPPStatusCallback = callback;
        // A new callback immediately gets the current stacked count, which is 0 when no
        // post-processor exists, so it starts in step with the processor.
        if(callback != null) {
            callback.onPostProcessorSequenceCountChanged(getNumberOfPostProcessorSequenceStacked());
        } else {
            CLog.w(TAG, "setPPPStatusCallback : can't invoke onPostProcessorSequenceCountChanged : ");
        }
    }

    @Override
    public void setOverHeatHint(int degree) {
        if (mPostProcessor != null) {
            mPostProcessor.setOverHeatHint(degree);
        }
    }

    @Override
    public void prepareMotionPhotoPPP(int requestId, long sequenceId, int timeout) {
        if (mPostProcessor != null) {
            mPostProcessor.prepareMotionPhotoPPP(requestId, sequenceId, timeout);
        }
    }

    @Override
    public void pausePPP() {
        CLog.i(TAG, "pausePPP E");
        if (mPostProcessor != null) {
            // Uses the same cancel-or-wait as the first shot. Here, a failed wait throws
            // InvalidOperationException, and pause is then not called.
            synchronized (mPostProcessorResumeFutureLock) {
                if (mPostProcessorResumeFuture != null &&
                        !mPostProcessorResumeFuture.isDone() &&
                        !mPostProcessorResumeFuture.cancel(false)) {
                    try {
                        mPostProcessorResumeFuture.get();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new InvalidOperationException("process fail - postProcessorResumeFuture can't be canceled", e);
                    }
                }
            }
            mPostProcessor.pause();
        } else {
            CLog.e(TAG, "pausePPP - PostProcessor is null");
        }
        CLog.i(TAG, "pausePPP X");
    }

    @Override
    public void resumePPP() {
        CLog.i(TAG, "resumePPP E");
        if (mPostProcessor != null) {
            mPostProcessor.resume();
        } else {
            CLog.e(TAG, "resumePPP - PostProcessor is null");
        }
        CLog.i(TAG, "resumePPP X");
    }

    @Override
    public int getCurrentPostProcessState() {
        // Returns -1 when no post-processor exists.
        if (mPostProcessor != null) {
            return mPostProcessor.getCurrentState();
        }
        return -1;
    }

    @Override
    public int getNumberOfPostProcessorSequenceStacked() {
        // Returns 0 when no post-processor exists.
        if (mPostProcessor != null) {
            return mPostProcessor.getNumberOfSequenceStacked();
        }
        return 0;
    }
}
