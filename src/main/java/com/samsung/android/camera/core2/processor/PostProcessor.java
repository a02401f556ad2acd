/*
 * Passes one IppNodeController to ProcessorBase and to the state manager, and runs at most one
 * PostProcessThread at a time. startPostProcessThread must come before process, which counts the
 * sequence and hands the request to the thread. The thread then calls back into
 * mPostProcessorThreadCallback to build or configure a node chain, run it, report the result and
 * end the sequence. The state manager, saving group and both buffer pools are created once in the
 * constructor and given to each thread. mThreadLock guards the thread reference, which
 * onThreadEnded clears.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.nodeController.IppNodeController;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessStateManager;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManagerGroup;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Queues post-process requests on a PostProcessThread, which runs them one sequence at a time
 * through this processor's node chains. Pause and resume go through the PostProcessStateManager,
 * so an immediate capture can hold the queue while it runs.
 */
public class PostProcessor extends ProcessorBase {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessor");

    private final Context mContext;
    private final PostProcessStateManager mPostProcessStateManager;
    private final PostSavingStateManagerGroup mPostSavingStateManagerGroup;
    private final DirectBufferPool mMemoryBufferPool;
    private final DirectBufferPool mFileBufferPool;
    /**
     * Sequences handed to the thread and not ended yet. Its size is the stacked count reported to
     * the status callback.
     */
    private final Set<Integer> mStackedSequenceIds = ConcurrentHashMap.newKeySet();
    /**
     * Every read and write of mPostProcessThread in this class happens inside this lock, including
     * the clearing in onThreadEnded.
     */
    private final Object mThreadLock = new Object();
    /**
     * Null until startPostProcessThread and again after onThreadEnded, so another thread can be
     * started once the old one has ended.
     */
    private PostProcessThread mPostProcessThread;
    /**
     * Volatile because it is set by callers and read on the post-process thread; readers copy it
     * to a local once, so a set to null between the check and the call can't cause a
     * NullPointerException.
     */
    private volatile ProcessCallback mProcessorCallback;
    private volatile ProcessorStatusCallback mProcessorStatusCallback;

    private final PostProcessorThreadCallback mPostProcessorThreadCallback = new PostProcessorThreadCallback() {
        @Override
        public void onThreadStarted() {
            PLog.i(TAG, "onThreadStarted");
        }

        @Override
        public void onThreadEnded() {
            PLog.i(TAG, "onThreadEnded");
            // The chains are released first, and the reference is cleared under the lock last;
            // only after that can startPostProcessThread create a new thread.
            releaseNodeChain();
            synchronized (mThreadLock) {
                mPostProcessThread = null;
            }
        }

        @Override
        public void onSequencePrepared(PostProcessRequest postProcessRequest) {
            NodeChain.Key<ImageBuffer, ImageBuffer> key = postProcessRequest.getNodeChainKey();
            CamCapability camCapability = postProcessRequest.getCamCapability();
            // Chains are built on the first sequence and kept until the thread ends.
            if (mNodeController.getNodeChain(key) == null) {
                mNodeController.createNodeChain(key, postProcessRequest.getMode(),
                        postProcessRequest.getImageInfo(), camCapability);
            }
            // Runs for every sequence, even when the chain already existed, so each sequence gets
            // its own result format, image info and extras.
            mNodeController.configureNodeChain(key, postProcessRequest.getResultFormat(),
                    postProcessRequest.getImageInfo(), camCapability, postProcessRequest.getExtraBundle());
        }

        @Override
        public ProcessResult<ImageBuffer> onSequenceProcessing(PostProcessRequest ppRequest) {
            // The key is the one chosen from the request's mode when process(ProcessRequest)
            // queued it, so this runs the chain built or configured in onSequencePrepared.
            return process(ppRequest.getNodeChainKey(), ppRequest, ImageBuffer.class);
        }

        @Override
        public void onSequenceCompleted(File resultImage, CamCapability camCapability,
                                        ProcessResult<ImageBuffer> result, int processedOption) {
            ProcessCallback cb = mProcessorCallback;
            if (cb != null) {
                cb.onProcessCompleted(result, resultImage);
            } else {
                PLog.w(TAG, "can't invoke onProcessCompleted, callback is null");
            }
        }

        @Override
        public void onSequenceError(int sequenceId) {
            // Frees the processor for the next sequence, which a failed one never does itself.
            endSequence();
        }

        @Override
        public void onSequenceEnded(int sequenceId) {
            // remove returns false for an id that is already gone, so a repeated end for the same
            // sequence notifies the status callback only once.
            mPostProcessStateManager.endSequence();
            if (mStackedSequenceIds.remove(sequenceId)) {
                notifySequenceCountChanged();
            }
        }

        @Override
        public void onRequestStackEmpty() {
            PLog.i(TAG, "onRequestStackEmpty");
        }
    };

    public PostProcessor(Context context) {
        super(new IppNodeController(context));
        mContext = context;
        mPostProcessStateManager = new PostProcessStateManager(mNodeController);
        mPostSavingStateManagerGroup = new PostSavingStateManagerGroup(context);
        mMemoryBufferPool = new DirectBufferPool(context);
        mFileBufferPool = new DirectBufferPool(context);
    }

    public void startPostProcessThread() {
        synchronized (mThreadLock) {
            if (mPostProcessThread != null) {
                PLog.w(TAG, "startPostProcessThread - thread is already started");
                return;
            }
            mPostProcessThread = new PostProcessThread(mContext, mPostProcessStateManager,
                    mPostSavingStateManagerGroup, mPostProcessorThreadCallback);
            // Passes on a callback set before the thread existed; later changes reach the thread
            // through setProcessorCallback.
            mPostProcessThread.setProcessorCallback(mProcessorCallback);
            mPostProcessThread.start();
        }
    }

    /**
     * Copies the request into a post-process request and queues it. The first request of a
     * sequence adds the sequence to the stacked count.
     */
    public void process(ProcessRequest<ImageBuffer> request) {
        PostProcessThread thread;
        synchronized (mThreadLock) {
            thread = mPostProcessThread;
        }
        if (thread == null) {
            // Thrown before the sequence is counted, so a rejected request never changes the
            // stacked count.
            throw new InvalidOperationException("process fail - PostProcessThread is not started");
        }
        // add is false for later requests of the same sequence, so the count rises once per
        // sequence: three requests of sequence 5 move it from 0 to 1 once.
        if (mStackedSequenceIds.add(request.getSequenceId())) {
            notifySequenceCountChanged();
        }
        // Every request shares the same two buffer pools; the chain key comes from the request's
        // mode.
        thread.asPostProcessRequest(mNodeController.getNodeChainKey(request.getMode()), request,
                mMemoryBufferPool, mFileBufferPool);
    }

    public void pause() {
        mPostProcessStateManager.pause();
    }

    public void resume() {
        // A delay of 0 resumes at once; resumeAfter passes the delay and hands back the state
        // manager's ScheduledFuture.
        mPostProcessStateManager.resume(0);
    }

    public ScheduledFuture<?> resumeAfter(long delayMillis) {
        return mPostProcessStateManager.resume(delayMillis);
    }

    /**
     * Takes back an exit request while the thread still runs. False once the thread has ended or
     * reached EXIT, and then the processor can't be used again.
     */
    public boolean tryRecycle() {
        synchronized (mThreadLock) {
            // isAlive is checked as well, because the reference stays set until onThreadEnded
            // clears it.
            if (mPostProcessThread == null || !mPostProcessThread.isAlive()) {
                return false;
            }
            // Runs under the lock, so onThreadEnded can't clear the thread while the exit is being
            // taken back.
            return mPostProcessStateManager.cancelExit();
        }
    }

    /**
     * Asks the thread to end once the queued sequences are done.
     */
    public void tryDeinitialize() {
        synchronized (mThreadLock) {
            if (mPostProcessThread != null) {
                mPostProcessThread.requestExit();
            }
        }
    }

    public void setProcessorCallback(ProcessCallback processorCallback) {
        // Stored before the lock, so a thread started later gets it as well through
        // startPostProcessThread.
        mProcessorCallback = processorCallback;
        synchronized (mThreadLock) {
            if (mPostProcessThread != null) {
                mPostProcessThread.setProcessorCallback(processorCallback);
            }
        }
    }

    public void setProcessorStatusCallback(ProcessorStatusCallback processorStatusCallback) {
        mProcessorStatusCallback = processorStatusCallback;
    }

    public void setOverHeatHint(int overHeatHint) {
        synchronized (mThreadLock) {
            // With no thread running the hint is dropped; it is not stored for a later thread.
            if (mPostProcessThread != null) {
                mPostProcessThread.setOverHeatHint(overHeatHint);
            }
        }
    }

    public void prepareMotionPhotoPPP(int sequenceId, long normalSaveFlag, int isFront) {
        MotionPhotoManager.getInstance().prepareMotionPhotoPPP(sequenceId, normalSaveFlag, isFront);
    }

    public int getCurrentState() {
        return mPostProcessStateManager.getCurrentStateName().getId();
    }

    public int getNumberOfSequenceStacked() {
        return mStackedSequenceIds.size();
    }

    private void notifySequenceCountChanged() {
        ProcessorStatusCallback cb = mProcessorStatusCallback;
        if (cb != null) {
            // Reports the size at the time of the call, not a change; a sequence added or removed
            // on another thread at the same moment may already be counted.
            cb.onPostProcessorSequenceCountChanged(mStackedSequenceIds.size());
        }
    }
}
