/*
 * Enumerates the post-processor jobs. Each constant has a name string, the worker class that runs
 * first, and a default WorkManager request that is built once when the enum is initialized. Every
 * request listed here carries constraints that defer it until the device is idle and the battery
 * is not low. The constructor derives the operation type from the request's class, which tells
 * callers whether the one-time or the periodic request wrapper applies.
 */
package com.samsung.android.camera.core2.processor.work;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;

import com.samsung.android.camera.core2.processor.work.worker.RecoveryDraftImageWorker;
import com.samsung.android.camera.core2.processor.work.worker.RemoveExceededPLogFileWorker;
import com.samsung.android.camera.core2.processor.work.worker.RemoveExpiredCore2DBDataWorker;
import com.samsung.android.camera.core2.processor.work.worker.RemoveProcessTempFileWorker;

public enum PostProcessorWork {

    // define post-processor work here

    RECOVERY_DRAFT_IMAGE("Camera.PostProcessor.RecoveryDraftImageWork", RecoveryDraftImageWorker.class
            , new OneTimeWorkRequest.Builder(RecoveryDraftImageWorker.class)
            .setConstraints(
                    new Constraints.Builder()
                            .setRequiresDeviceIdle(true)
                            .setRequiresBatteryNotLow(true)
                            .build()
            ).build())

    ,REMOVE_PROCESS_TEMP_FILE("Camera.PostProcessor.RemoveProcessTempFileWork", RemoveProcessTempFileWorker.class
            , new OneTimeWorkRequest.Builder(RemoveProcessTempFileWorker.class)
            .setConstraints(
                    new Constraints.Builder()
                            .setRequiresDeviceIdle(true)
                            .setRequiresBatteryNotLow(true)
                            .build()
            ).build())

    ,REMOVE_EXCEEDED_P_LOG_FILE("Camera.PostProcessor.RemoveExceededPLogFileWork", RemoveExceededPLogFileWorker.class
            , new OneTimeWorkRequest.Builder(RemoveExceededPLogFileWorker.class)
            .setConstraints(
                    new Constraints.Builder()
                            .setRequiresDeviceIdle(true)
                            .setRequiresBatteryNotLow(true)
                            .build()
            ).build())

    ,REMOVE_EXPIRED_CORE2_DB_DATA("Camera.PostProcessor.RemoveExpiredCore2DBDataWork"
            , RemoveExpiredCore2DBDataWorker.class
            , new OneTimeWorkRequest.Builder(RemoveExpiredCore2DBDataWorker.class)
            .setConstraints(
                    new Constraints.Builder()
                            .setRequiresDeviceIdle(true)
                            .setRequiresBatteryNotLow(true)
                            .build()
            ).build())
    ;

    private final String mName;
    private final Class<? extends ListenableWorker> mEntryWorkerClass;
    /**
     * Built once per constant, so every use of the default request shares the same request id.
     */
    private final WorkRequest mDefaultWorkRequest;
    private final PostProcessorWorkRequest.OperationType mDefaultOperationType;

    PostProcessorWork(String name, Class<? extends ListenableWorker> entryWorkerClass
            , WorkRequest workRequest) {

        mName = name;
        mEntryWorkerClass = entryWorkerClass;
        mDefaultWorkRequest = workRequest;
        // PERIODIC only for a PeriodicWorkRequest, ONE_TIME for any other request; all four
        // constants here pass one-time requests, so each gets ONE_TIME.
        mDefaultOperationType = (workRequest instanceof PeriodicWorkRequest) ?
                PostProcessorWorkRequest.OperationType.PERIODIC : PostProcessorWorkRequest.OperationType.ONE_TIME;
    }

    public PostProcessorWorkRequest.OperationType getDefaultOperationType() {
        return mDefaultOperationType;
    }

    public WorkRequest getDefaultWorkRequest() {
        return mDefaultWorkRequest;
    }

    public Class<? extends ListenableWorker> getEntryWorkerClass() {
        return mEntryWorkerClass;
    }

    public String getName() {
        return mName;
    }
}
