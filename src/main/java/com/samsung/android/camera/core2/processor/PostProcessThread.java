/*
 * Runs queued camera post-processing requests, grouped by sequence, on one worker thread and
 * reports progress, completion and errors. Producers add requests through asPostProcessRequest or
 * addPostProcessRequestAndNotify, which write to mSequenceStack under mSequenceStackLock and
 * signal mSequenceStackCondition. run() waits for the first request of a sequence, then keeps
 * pulling that sequence's requests and hands each to the thread callback until one result carries
 * data, an error stops it, or exit is requested. Progress counts are shared under the same lock
 * and forwarded to PostProcessService as Messenger messages. requestExit wakes every waiter so
 * run() can leave its loop and unbind the services.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.LowPowerMode;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.gppm.GppmStateManager;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessStateManager;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManagerGroup;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.PostProcessorLoggingService;
import com.samsung.android.camera.core2.processor.util.PostProcessorLoggingServiceConnection;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PostProcessThread extends Thread {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessThread");
    private static final PostProcessorLoggingServiceConnection LOGGING_SERVICE_CONNECTION = new PostProcessorLoggingServiceConnection();
    /**
     * Upper bound for waitForNextRequest; after this many milliseconds the thread processes the
     * current frame even if a request is still being built.
     */
    private static final int CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS = 500;
    /**
     * Read once when the class loads. A value of -1 makes high-resolution dynamic-shot requests
     * pending, so they are parked instead of processed (see isPendingPostProcessRequest).
     */
    private static final int AI_HIGH_RES_MAX_CAPTURE_COUNT = FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_CAMERA_CONFIG_AI_HIGH_RESOLUTION_MAX_CAPTURE");
    private final PostProcessorServiceConnection mServiceConnection = new PostProcessorServiceConnection();
    private final Context mContext;
    /**
     * Every access to the stack in this class happens while holding mSequenceStackLock, including
     * the read-only dump in printPostProcessState.
     */
    private final ProcessSequenceStack<PostProcessRequest> mSequenceStack = new ProcessSequenceStack<>();
    private final PostProcessStateManager mPostProcessStateManager;
    private final PostSavingStateManagerGroup mPostSavingStateManagerGroup;
    private final ReentrantLock mSequenceStackLock = new ReentrantLock();
    private final PostProcessorThreadCallback mPostProcessorThreadCallback;
    /**
     * Signalled once per added request and signalled to all waiters on requestExit; the waits in
     * waitRequest and waitAndGetRequest ignore interrupts, so only these signals wake them.
     */
    private final Condition mSequenceStackCondition = mSequenceStackLock.newCondition();
    /**
     * Runs endThread the first time; run() then replaces it with a logging no-op so a later
     * finalize does not unbind the services a second time.
     */
    private Runnable mEndThreadRunnable;
    /**
     * Starts with a count of zero so the await in waitForNextRequest returns at once until
     * asPostProcessRequest installs a count-one latch around building a request.
     */
    private CountDownLatch mCreatePostProcessRequestLatch = new CountDownLatch(0);
    /**
     * Written by setOverHeatHint from the caller's thread and copied into each request's extra
     * bundle just before it is processed.
     */
    private int mLatestOverHeatHint;
    /**
     * Grows by a sequence's total frame count when its first frame arrives, shrinks when an error
     * request cuts a sequence short, and is reset to 0 with mProcessedRequestCount once the stack
     * is empty at a sequence end.
     */
    private int mTotalRequestCount;
    private int mProcessedRequestCount;
    private boolean mEnablePPPDump = false;
    private ProcessCallback mProcessorCallback;
    private boolean mEnableCameraLogging = false;
    /**
     * Reset to NONE when a sequence starts. ERROR makes endSequence run errorSequence;
     * INCOMPLETE_MERGE only forces the current sequence complete.
     */
    private ErrorInSequence mErrorInSequence;

    /**
     * Binds PostProcessService with BIND_AUTO_CREATE and throws InvalidOperationException if
     * binding fails. Until onServiceConnected delivers the binder, sendMessage only logs and drops
     * messages. The logging service is bound only when debug mode turned mEnableCameraLogging on.
     */
    PostProcessThread(Context context, PostProcessStateManager postProcessStateManager, PostSavingStateManagerGroup postSavingStateManagerGroup, PostProcessorThreadCallback postProcessorThreadCallback) {
        this.mContext = context;
        this.mPostProcessStateManager = postProcessStateManager;
        this.mPostSavingStateManagerGroup = postSavingStateManagerGroup;
        this.mPostProcessorThreadCallback = postProcessorThreadCallback;
        this.mEndThreadRunnable = () -> endThread();
        Intent intentService = new Intent(context, PostProcessService.class);
        PLog.i(TAG, "bindService");
        if (!context.bindService(intentService, this.mServiceConnection, Context.BIND_AUTO_CREATE)) {
            throw new InvalidOperationException("PostProcessor can't bind service");
        }

        // Both logging flags stay false outside debug mode, which also skips the state dump and
        // the logging-service bind.
        if (DebugUtils.isDebugModeEnabled()) {
            checkEnableLogging();
        }
        if (this.mEnableCameraLogging) {
            intentService = new Intent(context, PostProcessorLoggingService.class);
            if (!context.bindService(intentService, LOGGING_SERVICE_CONNECTION, Context.BIND_AUTO_CREATE)) {
                throw new InvalidOperationException("PostProcessor can't bind to PostProcessorLoggingService");
            }
        }

        setName("PostProcessThread");
    }

    private void checkEnableLogging() {
        this.mEnablePPPDump = DebugUtils.isCameraPppDumpEnabled();
        this.mEnableCameraLogging = DebugUtils.isPostProcessorLoggingEnabled();
        PLog.i(TAG, "checkEnableLogging : mEnablePPPDump = %b, mEnableCameraLogging = %b", this.mEnablePPPDump, this.mEnableCameraLogging);
    }

    /**
     * Resets progress to 0, then cancels the notification and leaves foreground; used while a
     * pending high-resolution request is parked at the head of the stack.
     */
    private void completeNotification() {
        this.mServiceConnection.sendMessage(PostProcessService.MSG_SET_PROGRESS, 0, 0);
        this.mServiceConnection.sendMessage(PostProcessService.MSG_CANCEL_NOTIFICATION, 0, 0);
        this.mServiceConnection.sendMessage(PostProcessService.MSG_STOP_FOREGROUND, 0, 0);
    }

    /**
     * Counters are incremented and copied while holding the lock, and the progress message is sent
     * after unlocking, so the lock covers only the counter update.
     */
    private void countProcessedRequestAndNotifyProgress() {
        this.mSequenceStackLock.lock();
        int processedRequestCount;
        int totalRequestCount;
        try {
            this.mProcessedRequestCount++;
            processedRequestCount = this.mProcessedRequestCount;
            totalRequestCount = this.mTotalRequestCount;
        } finally {
            this.mSequenceStackLock.unlock();
        }
        PLog.w(TAG, "PostProcessThread - notify progress %d%%, processedRequestCount %d, totalRequestCount %d",
                CalculationUtils.percentage(processedRequestCount, totalRequestCount), processedRequestCount, totalRequestCount);
        this.setProgressAndNotify(processedRequestCount, totalRequestCount);
    }

    /**
     * Called once per started sequence. The sequence-ended callback fires before any error
     * handling; ERROR then reports onSequenceError and onProcessError through errorSequence, while
     * INCOMPLETE_MERGE only forces the stack's current sequence complete.
     */
    private void endSequence(int sequenceId, int dsMode) {
        PLog.i(TAG, "PostProcessThread - end sequence(id %d, dsMode 0x%X, errorInSequence %s)", sequenceId, dsMode, mErrorInSequence);
        this.mPostProcessorThreadCallback.onSequenceEnded(sequenceId);
        if (mErrorInSequence == ErrorInSequence.ERROR) {
            errorSequence(sequenceId, dsMode);
        } else if (mErrorInSequence == ErrorInSequence.INCOMPLETE_MERGE) {
            this.mSequenceStackLock.lock();
            try {
                this.mSequenceStack.setForcedCurrentSequenceComplete();
            } finally {
                this.mSequenceStackLock.unlock();
            }
        }

        this.mSequenceStackLock.lock();
        boolean isRequestStackEmpty;
        try {
            isRequestStackEmpty = this.mSequenceStack.isEmpty();
            PLog.i(TAG, "PostProcessThread - end sequence : isRequestStackEmpty = " + isRequestStackEmpty);
            // When no sequence is left, both counts go back to 0 so the next batch's progress
            // starts from zero, e.g. after 3 of 3 frames the next sequence of 4 reports 1 of 4
            // rather than 4 of 7.
            if (isRequestStackEmpty) {
                this.mProcessedRequestCount = 0;
                this.mTotalRequestCount = 0;
            }
        } finally {
            this.mSequenceStackLock.unlock();
        }
        // The notification and foreground state are dropped only when no sequences remain;
        // otherwise the next sequence reuses them.
        if (isRequestStackEmpty) {
            cancelNotification();
            stopForegroundService();
            this.mPostProcessorThreadCallback.onRequestStackEmpty();
        }
    }

    /**
     * Reached through mEndThreadRunnable. Cancels the notification, leaves foreground, reports
     * thread end, then unbinds; the logging connection is unbound only under the same flag that
     * bound it.
     */
    private void endThread() {
        PLog.i(TAG, "PostProcessThread - endThread");
        cancelNotification();
        stopForegroundService();
        this.mPostProcessorThreadCallback.onThreadEnded();
        PLog.i(TAG, "unbindService");
        this.mContext.unbindService(this.mServiceConnection);
        if (this.mEnableCameraLogging) {
            this.mContext.unbindService(LOGGING_SERVICE_CONNECTION);
        }
    }

    /**
     * Used both when a sequence's first request is already an error and from endSequence with
     * ERROR. Marks the current sequence complete while holding the lock, then calls onProcessError
     * after unlocking.
     */
    private void errorSequence(int sequenceId, int dsMode) {
        PLog.e(TAG, "PostProcessThread - error sequence(id %d, dsMode 0x%X)", sequenceId, dsMode);
        this.mPostProcessorThreadCallback.onSequenceError(sequenceId);
        this.mSequenceStackLock.lock();
        try {
            this.mSequenceStack.setForcedCurrentSequenceComplete();
        } finally {
            this.mSequenceStackLock.unlock();
        }
        sendProcessErrorCallback(sequenceId);
    }

    /**
     * Non-blocking poll; returns whatever pollProcessRequest yields, which may be null.
     */
    private PostProcessRequest getRequest() {
        this.mSequenceStackLock.lock();
        try {
            return this.mSequenceStack.pollProcessRequest();
        } finally {
            this.mSequenceStackLock.unlock();
        }
    }

    /**
     * A request is pending only for a high-resolution dynamic-shot mode while the floating-feature
     * capture count is -1.
     */
    private boolean isPendingPostProcessRequest(PostProcessRequest request) {
        return DynamicShotUtils.isHighResolutionDsMode(request.getMode()) && AI_HIGH_RES_MAX_CAPTURE_COUNT == -1;
    }

    /**
     * Dumps per-sequence state, using the first queued request of each sequence for its metadata.
     * A null image size becomes 0 x 0 and a missing shooting mode becomes 0. Totals sum each
     * sequence's total frame count and its queued frames, e.g. sequences with totals 5 and 3 and 2
     * and 3 frames queued print remained 5 and total 8.
     */
    private void printPostProcessState() {
        ProcessSequenceStack<PostProcessRequest> sequenceStack = this.mSequenceStack;
        int sequenceId;
        int dsMode;
        int extraInfo;
        int totalProcessCount;
        Size imageSize;
        int shootingMode;
        int i;
        int remainedFramesCount = 0;
        int memoryFramesCount;
        int fileFramesCount;
        int totalFramesCount = 0;
        CLog.i(TAG, "============================================================ [PPP STATE] ============================================================");
        this.mSequenceStackLock.lock();
        try {
        Iterator iterator = sequenceStack.getSequenceIterator();
        while (iterator.hasNext()) {
            LinkedList list = (LinkedList) iterator.next();
            int currentProcessSize = list.size();
            if (currentProcessSize > 0) {
                PostProcessRequest request = (PostProcessRequest) list.get(0);
                sequenceId = request.getSequenceId();
                dsMode = request.getMode();
                extraInfo = request.getExtraInfo();
                imageSize = Optional.ofNullable(request.getImageInfo().getSize()).orElse(new Size(0, 0));
                shootingMode = Optional.ofNullable(SemCaptureResult.get(request.getImageInfo().getCaptureResult(), SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
                totalProcessCount = request.mTotalProcessCount;
                memoryFramesCount = 0;
                fileFramesCount = 0;
                // Frames are counted by saving type; a type that is neither MEMORY nor FILE counts
                // in neither column.
                for (i = 0; i < currentProcessSize; i++) {
                    if (((PostProcessRequest) list.get(i)).getSavingType() == PostProcessRequest.SavingType.MEMORY) {
                        memoryFramesCount++;
                    } else if (((PostProcessRequest) list.get(i)).getSavingType() == PostProcessRequest.SavingType.FILE) {
                        fileFramesCount++;
                    }
                }
                totalFramesCount += totalProcessCount;
                remainedFramesCount += currentProcessSize;
                CLog.i(TAG, "[PPP STATE] process(sequence id %d) - shootingMode: %d, dsMode: %s, extra info: 0x%X, size: %d X %d, remained frames count: %d, total frames count: %d, memory frames: %d, file frames: %d", sequenceId, shootingMode, DynamicShotMode.getDsModeName(dsMode), extraInfo, imageSize.getWidth(), imageSize.getHeight(), currentProcessSize, totalProcessCount, memoryFramesCount, fileFramesCount);

            }
        }
        CLog.i(TAG, "[PPP STATE] Stacked sequences: %d, remained frames count: %d, total frames count: %d", sequenceStack.sequenceSize(), remainedFramesCount, totalFramesCount);
        } finally {
            this.mSequenceStackLock.unlock();
        }
        CLog.i(TAG, "============================================================ [PPP STATE] ============================================================");
    }

    /**
     * Called when a result carries data, which ends the sequence. For an error request that still
     * produced a merged result, progress is reported with the total frame count as both processed
     * and total, the notification is set to full, and INCOMPLETE_MERGE is recorded for
     * endSequence. processedOption defaults to 0 when the bundle lacks it.
     */
    private void processInComplete(PostProcessRequest postProcessRequest, ProcessResult<ImageBuffer> processResult) {
        if (postProcessRequest.isErrorRequest()) {
            sendProcessProgressCallback(processResult, CalculationUtils.percentage(postProcessRequest.getTotalProcessCount(), postProcessRequest.getTotalProcessCount()));
            int totalRequestCount = this.mTotalRequestCount;
            this.setProgressAndNotify(totalRequestCount, totalRequestCount);
            mErrorInSequence = ErrorInSequence.INCOMPLETE_MERGE;
        }
        int processedOption = Optional.ofNullable(postProcessRequest.getExtraBundle().get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0);
        mPostProcessorThreadCallback.onSequenceCompleted(postProcessRequest.getResultFile(), postProcessRequest.getCamCapability(), processResult, processedOption);
    }

    /**
     * Records ERROR, then drains the sequence. For super night, an exception on the last frame
     * (current equals total) still sends onProcessCompleted with null data when a processor
     * callback is set.
     */
    private void processInError(PostProcessRequest postProcessRequest) {
        mErrorInSequence = ErrorInSequence.ERROR;
        if (postProcessRequest.getCurrentProcessCount() == postProcessRequest.getTotalProcessCount() && DynamicShotUtils.isSuperNightDsMode(postProcessRequest.getMode()) && mProcessorCallback != null) {
            PLog.w(TAG, "PostProcessThread - onProcessCompleted : exception during super night processing (sequence id %d)", postProcessRequest.getSequenceId());
            ProcessResult<ImageBuffer> errorResult = new ProcessResult<>(postProcessRequest.getNodeChainKey(), null, postProcessRequest.mBundle, postProcessRequest.mSequenceId, postProcessRequest.getCurrentProcessCount(), postProcessRequest.getTotalProcessCount());
            mProcessorCallback.onProcessCompleted(errorResult, postProcessRequest.getResultFile());
        }

        if (postProcessRequest.isErrorRequest()) {
            PLog.e(TAG, "PostProcessThread - exception during processing error request(sequence id %d)", postProcessRequest.getSequenceId());
        } else {
            // Frames of this sequence that were not processed yet, e.g. total 10 and current 4
            // gives 6; each is awaited and released so they do not stay queued.
            int leftRequestCount = postProcessRequest.getTotalProcessCount() - postProcessRequest.getCurrentProcessCount();

            for (int j = 0; j < leftRequestCount; ++j) {
                PLog.e(TAG, "PostProcessThread - leftRequestCount = %d/%d", j, leftRequestCount);
                PostProcessRequest flushRequest = this.waitAndGetRequest();
                // Null means exit was requested while nothing was queued.
                if (flushRequest == null) {
                    PLog.e(TAG, "PostProcessThread - abnormal case : flushRequest is null");
                    break;
                }

                this.endRequest(flushRequest);
                // An error request marks the end of the frames that will arrive for the sequence,
                // so draining stops there.
                if (flushRequest.isErrorRequest()) {
                    PLog.e(TAG, "PostProcessThread - detect error request(sequence id %d, dsMode %s, reason %s) during internal error", postProcessRequest.getSequenceId(), DynamicShotMode.getDsModeName(postProcessRequest.getMode()), postProcessRequest.getErrorReason());
                    break;
                }
            }

        }
    }

    private void sendProcessErrorCallback(int sequenceId) {
        if (this.mProcessorCallback != null) {
            this.mProcessorCallback.onProcessError(sequenceId);
        } else {
            PLog.w(TAG, "can't invoke onProcessError, callback is null");
        }
    }

    private void sendProcessProgressCallback(ProcessResult<ImageBuffer> processResult, int progress) {
        if (this.mProcessorCallback != null) {
            this.mProcessorCallback.onProcessProgress(processResult, progress);
        } else {
            PLog.w(TAG, "can't invoke onProcessProgress, callback is null");
        }
    }

    /**
     * Moves GPPM to READY, which fills the bundle with a sec_mp_id. If that id maps to a known
     * sequence (id 0 or above), the sequence is moved to the last position of the stack before the
     * first request is polled, which can change which sequence runs next; a null id or a negative
     * sequence id leaves the stack untouched.
     */
    private void updateGppmStateToReady() {
        Bundle result = new Bundle();
        GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.READY, result);
        String secMpId = result.getString("sec_mp_id");
        if (secMpId == null) {
            PLog.w(TAG, "updateGppmStateToReady - sec_mp_id is null");
            return;
        }

        int sequenceId = mPostSavingStateManagerGroup.getSequenceIdFromSecMpId(secMpId);
        if (sequenceId < 0) {
            PLog.w(TAG, "updateGppmStateToReady - not found sequence id from " + secMpId);
            return;
        }

        PLog.i(TAG, "updateGppmStateToReady - sequenceId : " + sequenceId + ", secMpId : " + secMpId);
        this.mSequenceStackLock.lock();
        try {
            mSequenceStack.moveSequenceToLast(sequenceId);
        } finally {
            this.mSequenceStackLock.unlock();
        }
    }

    /**
     * Runs while holding the lock, once per added request. The first frame of a sequence (current
     * count 1) adds the sequence total, e.g. total 5 adds 5. An error request for a mode without
     * incomplete merge and with current count above 0 removes the frames that will never come:
     * total 5, current 2 subtracts 3. An error request with current count 0 changes nothing.
     */
    private void updateTotalRequest(PostProcessRequest request) {
        if (request.isErrorRequest() && !NodeController.isSupportIncompleteMerge(request.getMode())) {
            if (request.getCurrentProcessCount() > 0) {
                this.mTotalRequestCount -= request.getTotalProcessCount() - request.getCurrentProcessCount();
            }
        } else if (request.getCurrentProcessCount() == 1) {
            this.mTotalRequestCount += request.getTotalProcessCount();
        }

    }

    /**
     * Only the last frame may carry data: 3 of 5 with data throws, 5 of 5 without data throws.
     * run() catches the IllegalArgumentException and handles it through processInError.
     */
    private void verifyProcessResult(ProcessResult processResult) {
        if (processResult.getCurrentProcessCount() < processResult.getTotalProcessCount()) {
            if (processResult.getData() != null) {
                throw new IllegalArgumentException("processResult data must be null when currentProcessCount is less than totalProcessCount");
            }
        } else if (processResult.getData() == null) {
            throw new IllegalArgumentException("processResult data must not be null when currentProcessCount is equal with totalProcessCount");
        }
    }

    /**
     * Returns null only when exit was requested with nothing eligible to run; otherwise updates
     * GPPM ordering and polls after the wait returns.
     */
    private PostProcessRequest waitAndGetFirstRequest() {
        if (!waitRequest()) {
            return null;
        }

        updateGppmStateToReady();
        return this.getRequest();

    }

    /**
     * Blocks while holding the lock until a request can be polled; await releases the lock so
     * producers can add. Returns null only when exit has been requested and nothing could be
     * polled.
     */
    private PostProcessRequest waitAndGetRequest() {
        this.mSequenceStackLock.lock();

        PostProcessRequest request;
        try {
            while ((request = this.mSequenceStack.pollProcessRequest()) == null) {
                if (this.mPostProcessStateManager.checkExitRequested()) {
                    request = null;
                    break;
                }

                PLog.w(TAG, "PostProcessThread - waitAndGetRequest await");
                this.mSequenceStackCondition.awaitUninterruptibly();
            }
        } finally {
            this.mSequenceStackLock.unlock();
        }

        return request;
    }

    /**
     * Waits for a request that asPostProcessRequest may still be building. Timeout and
     * interruption are only logged, and processing continues either way.
     */
    private void waitForNextRequest() {
        try {
            if (!this.mCreatePostProcessRequestLatch.await(CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                CLog.w(CLog.PERFORMANCE_TAG, "PostProcessThread - can't wait for creating Post Process Request is done for %d ms", CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS);
            }
        } catch (InterruptedException e) {
            CLog.w(CLog.PERFORMANCE_TAG, "Interrupted while waiting Create PostProcessRequest latch.");
        }
    }

    /**
     * Returns true once the stack has a head request that is not pending, or has any request after
     * exit is requested, so parked high-resolution requests are processed at exit instead of left
     * queued. Returns false only for an empty stack with exit requested.
     */
    private boolean waitRequest() {
        this.mSequenceStackLock.lock();

        try {
            while (true) {
                if (!this.mSequenceStack.isEmpty()) {
                    // A pending high-resolution request at the head keeps waiting until exit is requested
                    if (!this.mPostProcessStateManager.isExitRequested() && this.mSequenceStack.peekProcessRequest() != null
                            && isPendingPostProcessRequest(this.mSequenceStack.peekProcessRequest())) {
                        PLog.w(TAG, "PostProcessThread - waitAndGetFirstRequest await and cancel notification : specific ds mode");
                        this.completeNotification();
                        this.mSequenceStackCondition.awaitUninterruptibly();
                        continue;
                    }
                    return true;
                }
                if (this.mPostProcessStateManager.checkExitRequested()) {
                    return false;
                }
                PLog.w(TAG, "PostProcessThread - waitAndGetFirstRequest await : stack is empty");
                this.mSequenceStackCondition.awaitUninterruptibly();
            }
        } finally {
            this.mSequenceStackLock.unlock();
        }
    }

    /**
     * Pending requests go through addFirstProcessRequest with a predicate matching non-pending
     * requests; all others are appended. A single signal is enough because the waiting methods are
     * reached only from run().
     */
    public void addPostProcessRequestAndNotify(PostProcessRequest request) {
        this.mSequenceStackLock.lock();

        try {
            if (isPendingPostProcessRequest(request)) {
                mSequenceStack.addFirstProcessRequest(request, opt -> !isPendingPostProcessRequest(opt));
            } else {
                mSequenceStack.addProcessRequest(request);
            }
            this.mSequenceStackCondition.signal();
            this.updateTotalRequest(request);
        } finally {
            this.mSequenceStackLock.unlock();
        }

    }

    /**
     * The latch is replaced before conversion and counted down in finally, so a failing conversion
     * still releases waitForNextRequest; the exception then propagates and nothing is added.
     */
    void asPostProcessRequest(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, ProcessRequest<ImageBuffer> processRequest, DirectBufferPool byteArrayDirectBufferPool, DirectBufferPool bufferDirectBufferPool) {
        PostProcessRequest postProcessRequest;
        try {
            mCreatePostProcessRequestLatch = new CountDownLatch(1);
            postProcessRequest = PostProcessRequest.asPostProcessRequest(nodeChainKey, processRequest, byteArrayDirectBufferPool, bufferDirectBufferPool, mContext.getFilesDir());
        } finally {
            mCreatePostProcessRequestLatch.countDown();
        }
        addPostProcessRequestAndNotify(postProcessRequest);
    }

    /**
     * Runs endThread only if run() never finished; afterwards the runnable just logs, so services
     * are unbound at most once through it.
     */
    @Override
    protected void finalize() {
        PLog.i(TAG, "PostProcessThread - finalize");
        this.mEndThreadRunnable.run();
    }

    /**
     * Exit is marked before signalling so every woken waiter sees it on its recheck instead of
     * waiting again.
     */
    void requestExit() {
        PLog.i(TAG, "PostProcessThread - requestExit");
        this.mPostProcessStateManager.exit();
        try {
            this.mSequenceStackLock.lock();
            this.mSequenceStackCondition.signalAll();
        } finally {
            this.mSequenceStackLock.unlock();
        }
    }

    @Override
    public void run() {
        PLog.w(TAG, "PostProcessThread - run thread");
        this.mPostProcessorThreadCallback.onThreadStarted();

        PostProcessRequest request;
        while (true) {
            request = this.waitAndGetFirstRequest();
            if (request == null) {
                break;
            }

            // An error request that starts a sequence ends it at once without entering foreground;
            // the continue also skips endSequence and the STOPPED update below.
            if (request.isErrorRequest()) {
                PLog.e(TAG, "PostProcessThread - detect error request(sequence id %d, dsMode %s, reason %s), when start Sequence", request.getSequenceId(), DynamicShotMode.getDsModeName(request.getMode()), request.getErrorReason());
                this.errorSequence(request.getSequenceId(), request.getMode());
                continue;
            } else {
                mPostProcessStateManager.processSequence();
                GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STARTED);
                PLog.i(TAG, "PostProcessThread - start sequence(id %d, mode %s, extraInfo %s)", request.getSequenceId(), DynamicShotMode.getDsModeName(request.getMode()), DynamicShotExtraInfo.getDsExtraInfoList(request.getExtraInfo()).toString());
                this.startForegroundService();
                this.mPostProcessorThreadCallback.onSequencePrepared(request);

                // Each new sequence starts with no recorded error.
                mErrorInSequence = ErrorInSequence.NONE;
                while (true) {
                    ProcessResult<ImageBuffer> result;
                    try {
                        CLog.i(CLog.PERFORMANCE_TAG, "Capture - PostProcessor Process(sequenceId %d, processCount %d/%d, mode %s) : Start[%d]", request.getSequenceId(), request.getCurrentProcessCount(), request.getTotalProcessCount(), DynamicShotMode.getDsModeName(request.getMode()), System.currentTimeMillis());
                        // Lets a request that is still being built finish before the callback
                        // runs, for at most the latch timeout.
                        waitForNextRequest();
                        request.getExtraBundle().put(ExtraBundle.REALTIME_OVER_HEAT_HINT, mLatestOverHeatHint);
                        result = this.mPostProcessorThreadCallback.onSequenceProcessing(request);
                        CLog.i(CLog.PERFORMANCE_TAG, "Capture - PostProcessor Process : End[%d]", System.currentTimeMillis());
                        // Error requests skip verification because their result may carry data or
                        // none.
                        if (!request.isErrorRequest()) {
                            this.verifyProcessResult(result);
                        }
                    } catch (IllegalArgumentException | InvalidOperationException e) {
                        PLog.e(TAG, "PostProcessThread - error occurred during sequenceId %d, processCount %d/%d, dsMode %s : %s", request.getSequenceId(), request.getCurrentProcessCount(), request.getTotalProcessCount(), DynamicShotMode.getDsModeName(request.getMode()), e);
                        this.processInError(request);
                        request.getExtraBundle().clear();
                        break;
                    } finally {
                        this.endRequest(request);
                    }

                    if (this.mEnablePPPDump) {
                        printPostProcessState();
                    }

                    if (this.mEnableCameraLogging && !request.isErrorRequest()) {
                        sendLoggingMessage(12, 0, 0, request);
                    }

                    // Per-frame progress uses the request's own counts, e.g. frame 2 of 4; the
                    // notification uses the cross-sequence totals.
                    this.sendProcessProgressCallback(result, CalculationUtils.percentage(request.getCurrentProcessCount(), request.getTotalProcessCount()));
                    this.countProcessedRequestAndNotifyProgress();
                    // Verification makes data appear only on the last frame, so a non-null result
                    // ends the sequence.
                    if (result.getData() != null) {
                        this.processInComplete(request, result);
                        break;
                    }

                    request = this.waitAndGetRequest();
                    if (request == null) {
                        PLog.e(TAG, "PostProcessThread - abnormal case : request is null");
                        break;
                    }

                    // For modes that support incomplete merge the error request is processed on
                    // the next pass so a partial result can still be produced; other modes record
                    // ERROR and end the sequence now.
                    if (request.isErrorRequest()) {
                        PLog.e(TAG, "PostProcessThread - detect error request(sequence id %d, dsMode %s, reason %s) in sequence", request.getSequenceId(), DynamicShotMode.getDsModeName(request.getMode()), request.getErrorReason());
                        if (!NodeController.isSupportIncompleteMerge(request.getMode())) {
                            mErrorInSequence = ErrorInSequence.ERROR;
                            break;
                        }
                    }
                }
            }

            // Request is null only after an exit during waitAndGetRequest; in that case
            // endSequence is skipped.
            Optional.ofNullable(request).ifPresent(r -> endSequence(r.getSequenceId(), r.getMode()));
            GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STOPPED);
        }

        // Reached only after waitAndGetFirstRequest returns null, i.e. on exit.
        this.mEndThreadRunnable.run();
        this.mEndThreadRunnable = () -> PLog.i(TAG, "EndThread has already been called.");
        PLog.w(TAG, "PostProcessThread - exit thread");
    }

    /**
     * The hint takes effect on the next frame processed; the logging service gets message 4 with
     * the LowPowerMode name.
     */
    public void setOverHeatHint(int overHeatHint) {
        PLog.i(TAG, "setOverHeatHint : " + overHeatHint);
        mLatestOverHeatHint = overHeatHint;
        if (this.mEnableCameraLogging) {
            sendLoggingMessage(4, 0, 0, LowPowerMode.valueOf(overHeatHint).toString());
        }
    }

    private void cancelNotification() {
        this.mServiceConnection.sendMessage(PostProcessService.MSG_CANCEL_NOTIFICATION, 0, 0);
    }

    static CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Called for every processed or drained request so its data is released even when processing
     * failed.
     */
    private void endRequest(PostProcessRequest request) {
        request.releaseData();
    }

    public static void sendLoggingMessage(int what, int arg1, int arg2, Object obj) {
        LOGGING_SERVICE_CONNECTION.sendMessage(what, arg1, arg2, obj);
    }

    /**
     * Progress and maximum travel as the message's two int arguments.
     */
    private void setProgressAndNotify(int progress, int maxProgress) {
        this.mServiceConnection.sendMessage(PostProcessService.MSG_SET_PROGRESS, progress, maxProgress);
    }

    private void startForegroundService() {
        this.mServiceConnection.sendMessage(PostProcessService.MSG_START_FOREGROUND, 0, 0);
    }

    private void stopForegroundService() {
        this.mServiceConnection.sendMessage(PostProcessService.MSG_STOP_FOREGROUND, 0, 0);
    }

    public boolean isEnableCameraLogging() {
        return this.mEnableCameraLogging;
    }

    public void setProcessorCallback(ProcessCallback processorCallback) {
        this.mProcessorCallback = processorCallback;
    }

    /**
     * Outcome of the current sequence, read by endSequence.
     */
    private enum ErrorInSequence {
        NONE,
        ERROR,
        INCOMPLETE_MERGE
    }

    /**
     * Holds the Messenger for PostProcessService. It is null before onServiceConnected and after
     * disconnect or binding death, and sendMessage then drops the message with a warning.
     * RemoteException on send is logged, not rethrown.
     */
    static class PostProcessorServiceConnection implements ServiceConnection {
        Messenger mService = null;

        PostProcessorServiceConnection() {
        }

        public void onBindingDied(ComponentName name) {
            PLog.e(PostProcessThread.getTag(), "PostProcessorServiceConnection - onBindingDied(component %s)", name);
            this.mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            PLog.i(PostProcessThread.getTag(), "PostProcessorServiceConnection - onServiceConnected E : component %s", name);
            this.mService = new Messenger(binder);
            PLog.i(PostProcessThread.getTag(), "PostProcessorServiceConnection - onServiceConnected X", name);
        }

        public void onServiceDisconnected(ComponentName name) {
            PLog.i(PostProcessThread.getTag(), "PostProcessorServiceConnection - onServiceDisconnected(component %s)", name);
            this.mService = null;
        }

        public void sendMessage(int what, int arg1, int arg2) {
            if (this.mService != null) {
                PLog.v(PostProcessThread.getTag(), "PostProcessorServiceConnection - sendMessage (%d, %d, %d)", what, arg1, arg2);
                // The message has no target handler; Messenger.send delivers it to the service
                // side.
                Message msg = Message.obtain(null, what, arg1, arg2);

                try {
                    this.mService.send(msg);
                } catch (RemoteException e) {
                    PLog.e(PostProcessThread.getTag(), "PostProcessorServiceConnection: fail to send msg - " + e.getMessage());
                }
            } else {
                PLog.w(PostProcessThread.getTag(), "PostProcessorServiceConnection: sendMessage failed (%d, %d, %d)", what, arg1, arg2);
            }

        }

        public Messenger getService() {
            return this.mService;
        }
    }
}
