/*
 * Process-wide front end that enqueues and cancels post-processor requests through the Android
 * WorkManager. getInstance creates the single instance from the first context passed and keeps it.
 * If WorkManager cannot be obtained, the instance holds null and both public operations log an
 * error and return. enqueueWorks dispatches each request by its operation type, chaining stages
 * for one-time work and enqueueing periodic work as unique. cancelWorks cancels by unique name or
 * by request ids.
 */
package com.samsung.android.camera.core2.processor.work;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class PostProcessorWorkManager {

    private static final CLog.Tag TAG = new CLog.Tag("PPWorkManager");

    /**
     * Created lazily under the class lock in getInstance; contexts passed on later calls are
     * ignored.
     */
    private static PostProcessorWorkManager mInstance = null;

    /* nullable */ private final WorkManager mWorkManager;

    private PostProcessorWorkManager(Context context) {

        WorkManager workManager = null;

        // WorkManager.getInstance throws IllegalStateException when WorkManager was not
        // initialized; the exception is logged instead of propagating.
        try {
            workManager = WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            PLog.e(TAG, "WorkManager initialization is failed by unknown issue : %s", e);
        }
        mWorkManager = workManager;
    }

    private void cancelNonUniqueWork(PostProcessorWorkRequest<?> workRequest) {

        switch (workRequest.getOperationType()) {

            case ONE_TIME: {
                // Cancels every request in every stage by its id, collecting the ids only for the
                // log line.
                List<UUID> idList = ((OneTimePostProcessorWorkRequest) workRequest).getOneTimeWorkRequestChain().stream()
                        .flatMap(List::stream)
                        .map(e -> {
                            mWorkManager.cancelWorkById(e.getId());
                            return e.getId();
                        })
                        .collect(Collectors.toList());

                PLog.i(TAG, "cancelNonUniqueWork - work %s, UUID %s", workRequest.getWork(), idList);
                break;
            }
            case PERIODIC: {
                // A non-unique periodic request is cancelled by the id of the wrapped WorkManager
                // request.
                final UUID id = ((PeriodicPostProcessorWorkRequest) workRequest).getPeriodicWorkRequest().getId();

                mWorkManager.cancelWorkById(id);

                PLog.i(TAG, "cancelNonUniqueWork - work %s, UUID %s", workRequest.getWork(), id);
                break;
            }
            default:
                // Rejects NONE and any other type.
                throw new IllegalArgumentException("not supported work operation type");
        }
    }

    private void cancelUniqueWork(PostProcessorWorkRequest<?> workRequest) {

        PLog.i(TAG, "cancelUniqueWork - work %s, uniqueWorkName %s", workRequest.getWork(), workRequest.getUniqueWorkName());

        // Cancels all work under the name, including chains that other requests sharing the same
        // name enqueued.
        mWorkManager.cancelUniqueWork(workRequest.getUniqueWorkName());
    }

    private void enqueueOneTimeWork(OneTimePostProcessorWorkRequest oneTimeWorkRequest) {

        PLog.i(TAG, "enqueueOneTimeWork - work %s, uniqueWorkName %s"
                , oneTimeWorkRequest.getWork(), oneTimeWorkRequest.getUniqueWorkName());

        List<List<OneTimeWorkRequest>> oneTimeWorkRequestChain = oneTimeWorkRequest.getOneTimeWorkRequestChain();

        // Stage 0 heads the continuation. For unique work, the request's name and existing-work
        // policy decide what happens to work already queued under that name.
        WorkContinuation workContinuation = oneTimeWorkRequest.isUniqueWork() ?
                mWorkManager.beginUniqueWork(oneTimeWorkRequest.getUniqueWorkName()
                        , oneTimeWorkRequest.getUniqueWorkExistingWorkPolicy()
                        , oneTimeWorkRequestChain.get(0)) :
                mWorkManager.beginWith(oneTimeWorkRequestChain.get(0));

        // Each later stage is appended with then(). The combiner is only for parallel streams and
        // is not called on this sequential stream. Example: stages [A], [B, C], [D] enqueue as A,
        // then B and C together, then D.
        oneTimeWorkRequestChain.stream()
                .skip(1) // omit the head node
                .reduce(workContinuation, WorkContinuation::then, (base, combined) -> base)
                .enqueue();
    }

    private void enqueuePeriodicWork(PeriodicPostProcessorWorkRequest periodicWorkRequest) {

        PLog.i(TAG, "enqueuePeriodicWork - work %s, uniqueWorkName %s"
                , periodicWorkRequest.getWork(), periodicWorkRequest.getUniqueWorkName());

        // Periodic work is always enqueued as unique; isUniqueWork is not checked here.
        mWorkManager.enqueueUniquePeriodicWork(periodicWorkRequest.getUniqueWorkName()
                , periodicWorkRequest.getUniqueWorkExistingWorkPolicy()
                , periodicWorkRequest.getPeriodicWorkRequest());
    }

    public static synchronized PostProcessorWorkManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new PostProcessorWorkManager(context);
        }

        return mInstance;
    }

    /**
     * Each request is cancelled the way it was enqueued: by unique name when isUniqueWork is true,
     * otherwise by its request ids.
     */
    public synchronized void cancelWorks(PostProcessorWorkRequest<?>...workRequests) {

        if (mWorkManager == null) {
            PLog.e(TAG, "cancelWorks is failed - WorkManager initialization was failed before");
            return;
        }

        for (PostProcessorWorkRequest<?> workRequest : workRequests) {

            if (workRequest.isUniqueWork()) {

                cancelUniqueWork(workRequest);
            } else {

                cancelNonUniqueWork(workRequest);
            }
        }
    }

    public synchronized void enqueueWorks(PostProcessorWorkRequest<?>...workRequests) {

        if (mWorkManager == null) {
            PLog.e(TAG, "enqueueWorks is failed - WorkManager initialization was failed before");
            return;
        }

        for (PostProcessorWorkRequest<?> workRequest : workRequests) {

            // Each cast matches the subclass whose constructor sets that operation type:
            // OneTimePostProcessorWorkRequest sets ONE_TIME and PeriodicPostProcessorWorkRequest
            // sets PERIODIC.
            switch (workRequest.getOperationType()) {

                case ONE_TIME:
                    enqueueOneTimeWork((OneTimePostProcessorWorkRequest) workRequest);
                    break;
                case PERIODIC:
                    enqueuePeriodicWork((PeriodicPostProcessorWorkRequest) workRequest);
                    break;
                default:
                    // Throwing here stops the loop, and requests earlier in the array stay
                    // enqueued.
                    throw new IllegalArgumentException("not supported work policy operation type");
            }
        }
    }
}
