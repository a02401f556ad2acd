/*
 * Implements requests and the sequence object that issues them for one multi-input capture. A
 * Sequence is built from the result format, size and dynamic shot info, takes its process and
 * sequence totals from SequenceCountCalculator, and fills an ExtraBundle that it keeps. Callers
 * then pull requests through nextRequest until isDone, or end the sequence once with errorRequest.
 * Each request is a snapshot of the counts at issue time, and its usage is the only field that can
 * change later, through discardErrorUsage. Sequence counters and bundle edits are guarded by the
 * sequence's monitor.
 */
package com.samsung.android.camera.core2.processor;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.SequenceCountCalculator;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessRequestImpl<Data_T> implements ProcessRequest<Data_T> {
    protected final int mCurrentProcessCount;
    protected final Data_T mData;
    protected final Integer mError;
    protected final String mErrorReason;
    protected final ExtraBundle mBundle;
    protected final int mExtraInfo;
    protected final int mMode;
    protected final ProcessType mProcessType;
    protected final int mResultFormat;
    protected final int mSequenceId;
    protected final int mTotalProcessCount;
    /**
     * Not final because discardErrorUsage rewrites ERROR to DISCARDED_ERROR after construction.
     */
    protected ProcessRequest.Usage mUsage;
    protected final CamCapability mCamCapability;

    public static final class Sequence<Data_T> implements ProcessRequest.Sequence<Data_T> {
        private static final CLog.Tag TAG = new CLog.Tag("Sequence");
        /**
         * Shared by all sequences, so ids rise from 0 in creation order. These ids are what
         * ProcessRequestCollectionTracker keys its entries on.
         */
        private static final AtomicInteger sSequenceId = new AtomicInteger(0);
        /**
         * Counts the RESOURCE_IMAGE requests handed out. Each request records the value reached by
         * its own issue, so the first resource request carries 1.
         */
        private int mCurrentProcessCount;
        /**
         * Counts every request issued, of any usage, including the error request. isDone compares
         * this against mTotalSequenceCount.
         */
        private int mCurrentSequenceCount;
        /**
         * Stays 0 until errorRequest records an error.
         */
        private int mError;
        private String mErrorReason;
        private boolean mIsErrorSequence;
        private final int mMode;
        private final ProcessType mProcessType;
        private final DynamicShotInfo mDynamicShotInfo;
        private final int mResultFormat;
        private final Size mResultSize;
        private final int mTotalProcessCount;
        private final int mRequiredYuvProcessCount;
        private final int mTotalSequenceCount;
        private final ExtraBundle mExtraBundle;
        private final boolean mNeedDepth;
        private final int mId;
        private final ConcurrentHashMap<MakerPrivateKey<?>, Object> mMakerPrivateKeys;

        /**
         * dynamicShotInfo must be non-null, and a non-null dataResultFile selects post-processing.
         * makerPrivateKeys is copied into a ConcurrentHashMap, so a null map or a null key or
         * value throws.
         */
        public Sequence(int resultFormat, Size resultSize, File dataResultFile, DynamicShotInfo dynamicShotInfo, Map<MakerPrivateKey<?>, Object> makerPrivateKeys, boolean needDepth) {
            ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
            this.mProcessType = dataResultFile != null ? ProcessType.POST_PROCESS : ProcessType.IMMEDIATE_PROCESS;
            this.mMode = DynamicShotUtils.getDsMode(dynamicShotInfo.getDsCondition());
            this.mDynamicShotInfo = dynamicShotInfo;
            this.mResultFormat = resultFormat;
            this.mResultSize = resultSize;
            // The totals depend on the process type chosen above, so that assignment must come
            // before this call.
            SequenceCountCalculator.SequenceCountData sequenceCountData = SequenceCountCalculator.calculate(this.mProcessType, dynamicShotInfo);
            this.mTotalProcessCount = sequenceCountData.getTotalProcessCount();
            this.mRequiredYuvProcessCount = sequenceCountData.getRequiredYuvProcessCount();
            this.mTotalSequenceCount = sequenceCountData.getTotalSequenceCount();
            this.mExtraBundle = ExtraBundle.obtain();
            this.mId = sSequenceId.getAndIncrement();
            this.mMakerPrivateKeys = new ConcurrentHashMap<>(makerPrivateKeys);
            // The bundle holds the copied map, so later changes made through it do not reach the
            // caller's map.
            this.mExtraBundle.put(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS, this.mMakerPrivateKeys);
            // The result file key is present only for post-processing sequences.
            if (dataResultFile != null) {
                this.mExtraBundle.put(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE, dataResultFile);
            }
            this.mExtraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_MAX_INPUT_COUNT, this.mTotalProcessCount);
            this.mExtraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT, this.mRequiredYuvProcessCount);
            this.mExtraBundle.put(ExtraBundle.INFO_RESULT_IMAGE_FORMAT, resultFormat);
            this.mExtraBundle.put(ExtraBundle.INFO_RESULT_CAPTURE_SIZE, resultSize);
            this.mExtraBundle.put(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE, this.mProcessType.getTypeId());
            this.mNeedDepth = needDepth;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized ProcessRequest<Data_T> errorRequest(int error, String errorReason) {
            if (!isError()) {
                if (!isDone()) {
                    // Once set, every later nextRequest and errorRequest call returns null.
                    this.mIsErrorSequence = true;
                    this.mError = error;
                    this.mErrorReason = errorReason;
                    this.mCurrentSequenceCount++;
                    CLog.e(TAG, "errorRequest - sequenceId %d, usage %s, currentSequenceCount %d, totalSequenceCount %d, errorReason %s", this.mId, Usage.ERROR, this.mCurrentSequenceCount, this.mTotalSequenceCount, this.mErrorReason);
                    return new ProcessRequestImpl<>(this.mProcessType, this.mMode, this.mDynamicShotInfo.getDsExtraInfo(), this.mResultFormat, ProcessRequest.Usage.ERROR, error, errorReason, null, this.mExtraBundle, null, this.mId, this.mCurrentProcessCount, this.mTotalProcessCount);
                }
            }
            return null;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized ProcessRequest<Data_T> nextRequest(ProcessRequest.Usage usage, Data_T data, CamCapability camCapability) {
            if (isError()) {
                CLog.e(TAG, "can't get nextRequest, sequence got error");
                return null;
            } else if (isDone()) {
                CLog.e(TAG, "can't get nextRequest, already sequence is done");
                return null;
            } else {
                this.mCurrentSequenceCount++;
                // Only resource images advance the process count, so a draft repeats the count of
                // the last resource.
                if (usage == ProcessRequest.Usage.RESOURCE_IMAGE) {
                    this.mCurrentProcessCount++;
                }
                // Each request's bundle is obtained from the sequence bundle and then given this
                // call's capability under INFO_CAMCAPABILITY.
                ExtraBundle bundle = ExtraBundle.obtain(this.mExtraBundle).put(ExtraBundle.INFO_CAMCAPABILITY, camCapability);
                CLog.i(TAG, "nextRequest - sequenceId %d, usage %s, currentProcessCount %d, totalProcessCount %d, currentSequenceCount %d, totalSequenceCount %d", this.mId, usage, this.mCurrentProcessCount, this.mTotalProcessCount, this.mCurrentSequenceCount, this.mTotalSequenceCount);
                return new ProcessRequestImpl<>(this.mProcessType, this.mMode, this.mDynamicShotInfo.getDsExtraInfo(), this.mResultFormat, usage, null, null, data, bundle, camCapability, this.mId, this.mCurrentProcessCount, this.mTotalProcessCount);
            }
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized void remove(ExtraBundle.Key key) {
            // Edits the sequence bundle, which later error requests receive directly and later
            // nextRequest bundles are obtained from.
            this.mExtraBundle.remove(key);
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized <T> void set(ExtraBundle.Key<T> key, T item) {
            // Same target as remove: later error requests see this entry directly, and later
            // nextRequest bundles are obtained from this bundle.
            this.mExtraBundle.put(key, item);
        }

        public String toString() {
            // Locale.UK keeps the hex and decimal formatting the same whatever the device locale.
            return String.format(Locale.UK, "Sequence - id %d, mode 0x%X, extraInfo 0x%X, resultFormat %d, resultSize %s, totalProcessCount %d, totalYuvProcessCount %d, totalSequenceCount %d, processType %s, needDepth %b, isErrorSequence %b, error %d, errorReason %s", this.mId, this.mMode, this.mDynamicShotInfo.getDsExtraInfo(), this.mResultFormat, this.mResultSize, this.mTotalProcessCount, this.mRequiredYuvProcessCount, this.mTotalSequenceCount, this.mProcessType, this.mNeedDepth, this.mIsErrorSequence, this.mError, this.mErrorReason);
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized <T> T get(ExtraBundle.Key<T> key) {
            return this.mExtraBundle.get(key);
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized int getCurrentProcessCount() {
            return this.mCurrentProcessCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized int getCurrentSequenceCount() {
            return this.mCurrentSequenceCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public DynamicShotInfo getDynamicShotInfo() {
            return this.mDynamicShotInfo;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized int getError() {
            // Returns 0 while no error has been recorded.
            return this.mError;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized String getErrorReason() {
            return this.mErrorReason;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getExtraInfo() {
            return this.mDynamicShotInfo.getDsExtraInfo();
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getId() {
            return this.mId;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getMode() {
            return this.mMode;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public ProcessType getProcessType() {
            return this.mProcessType;
        }

        public int getRequiredYuvProcessCount() {
            return this.mRequiredYuvProcessCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getResultFormat() {
            return this.mResultFormat;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public Size getResultSize() {
            return this.mResultSize;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getTotalProcessCount() {
            return this.mTotalProcessCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public int getTotalSequenceCount() {
            return this.mTotalSequenceCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized boolean isDone() {
            // Counts issued requests of every usage, including an error request.
            return this.mCurrentSequenceCount >= this.mTotalSequenceCount;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized boolean isError() {
            return this.mIsErrorSequence;
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public synchronized boolean isInvalid() {
            // True while the sequence can still issue requests, meaning it is neither done nor
            // errored.
            return !isDone() && !isError();
        }

        @Override // com.samsung.android.camera.core2.processor.ProcessRequest.Sequence
        public boolean needDepth() {
            return this.mNeedDepth;
        }
    }

    /**
     * Error is null and data is set for requests from nextRequest. Error requests have the
     * reverse: error is set and data is null.
     */
    protected ProcessRequestImpl(ProcessType processType, int mode, int extraInfo, int resultFormat, Usage usage, Integer error, String errorReason, Data_T data, ExtraBundle bundle, CamCapability camCapability, int sequenceId, int currentProcessCount, int totalProcessCount) {
        this.mProcessType = processType;
        this.mMode = mode;
        this.mExtraInfo = extraInfo;
        this.mResultFormat = resultFormat;
        this.mUsage = usage;
        this.mError = error;
        this.mErrorReason = errorReason;
        this.mData = data;
        this.mBundle = bundle;
        this.mCamCapability = camCapability;
        this.mSequenceId = sequenceId;
        this.mCurrentProcessCount = currentProcessCount;
        this.mTotalProcessCount = totalProcessCount;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public void discardErrorUsage() {
        if (Usage.ERROR == this.mUsage) {
            this.mUsage = Usage.DISCARDED_ERROR;
        }
    }

    public String toString() {
        // Locale.UK keeps the output independent of the device locale.
        return String.format(Locale.UK, "ProcessRequestImpl - sequenceId %d, mode 0x%X, extraInfo 0x%X, resultFormat %d, current/totalProcessCount %d/%d, processType %s, usage %s, errorReason %s", this.mSequenceId, this.mMode, this.mExtraInfo, this.mResultFormat, this.mCurrentProcessCount, this.mTotalProcessCount, this.mProcessType, this.mUsage, this.mErrorReason);
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public CamCapability getCamCapability() {
        // Null for error requests.
        return this.mCamCapability;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getCurrentProcessCount() {
        return this.mCurrentProcessCount;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public Data_T getData() {
        return this.mData;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public Integer getError() {
        // Null for requests made by nextRequest.
        return this.mError;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public String getErrorReason() {
        return this.mErrorReason;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public ExtraBundle getExtraBundle() {
        // For error requests this is the sequence bundle itself, so changes made here are seen by
        // the sequence.
        return this.mBundle;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getExtraInfo() {
        return this.mExtraInfo;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getMode() {
        return this.mMode;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public ProcessType getProcessType() {
        return this.mProcessType;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getResultFormat() {
        return this.mResultFormat;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getSequenceId() {
        return this.mSequenceId;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public int getTotalProcessCount() {
        return this.mTotalProcessCount;
    }

    @Override // com.samsung.android.camera.core2.processor.ProcessRequest
    public Usage getUsage() {
        return this.mUsage;
    }
}
