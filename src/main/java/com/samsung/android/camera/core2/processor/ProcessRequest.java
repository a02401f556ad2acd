/*
 * Defines the contract for one unit of work passed through the processor, and for the sequence
 * that issues such units. A Sequence hands out requests through nextRequest or errorRequest, each
 * stamped with the sequence id and the process counts at issue time.
 * ProcessRequestCollectionTracker reads the usage and counts back from each request to decide when
 * a sequence has delivered everything.
 */
package com.samsung.android.camera.core2.processor;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

public interface ProcessRequest<Data_T> {
    /**
     * ERROR is what errorRequest stamps on a request. DISCARDED_ERROR is reached only when
     * discardErrorUsage rewrites an ERROR request.
     */
    enum Usage {
        DRAFT_IMAGE,
        RESOURCE_IMAGE,
        ERROR,
        DISCARDED_ERROR
    }

    enum ProcessType {
        /**
         * The ids, not the enum values, are written to the sequence bundle under
         * PROCESSOR_INFO_PROCESS_TYPE, so readers of that bundle see 0 or 1.
         */
        IMMEDIATE_PROCESS(0),
        POST_PROCESS(1);

        private final int mId;

        ProcessType(int id) {
            mId = id;
        }

        public int getTypeId() {
            return mId;
        }
    }

    void discardErrorUsage();

    CamCapability getCamCapability();

    int getCurrentProcessCount();

    Data_T getData();

    Integer getError();

    String getErrorReason();

    ExtraBundle getExtraBundle();

    int getExtraInfo();

    int getMode();

    ProcessType getProcessType();

    int getResultFormat();

    int getSequenceId();

    int getTotalProcessCount();

    Usage getUsage();

    String toString();

    interface Sequence<Data_T> {
        ProcessRequest<Data_T> errorRequest(int error, String errorReason);

        <T> T get(ExtraBundle.Key<T> key);

        int getCurrentProcessCount();

        int getCurrentSequenceCount();

        DynamicShotInfo getDynamicShotInfo();

        int getError();

        String getErrorReason();

        int getExtraInfo();

        int getId();

        int getMode();

        ProcessType getProcessType();

        int getResultFormat();

        Size getResultSize();

        int getTotalProcessCount();

        int getTotalSequenceCount();

        boolean isDone();

        boolean isError();

        boolean isInvalid();

        boolean needDepth();

        ProcessRequest<Data_T> nextRequest(ProcessRequest.Usage usage, Data_T data, CamCapability camCapability);

        void remove(ExtraBundle.Key key);

        <T> void set(ExtraBundle.Key<T> key, T item);
    }
}
