/*
 * Builds and caches one post-processor work request per PostProcessorWork value, shared through a
 * lazily created singleton. create() returns the cached request when there is one. Otherwise, for
 * the four supported works, it builds a unique-work request from the work's default operation type
 * and default WorkManager request, caches it and returns it. Unsupported works and unsupported
 * operation types raise IllegalArgumentException and leave the cache unchanged.
 */
package com.samsung.android.camera.core2.processor.work;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.samsung.android.camera.core2.util.CLog;

import java.util.EnumMap;
import java.util.Locale;

public class PostProcessorWorkRequestFactory {
    private static final CLog.Tag TAG = new CLog.Tag("PPWorkRequestFactory");

    /**
     * Keyed by enum constant, so it holds at most one request per work. Entries are never removed,
     * so later calls for a work get the same object back.
     */
    private final EnumMap<PostProcessorWork, PostProcessorWorkRequest<?>> mCache;

    private static PostProcessorWorkRequestFactory mInstance = null;

    public PostProcessorWorkRequestFactory() {
        mCache = new EnumMap<>(PostProcessorWork.class);
    }

    /**
     * The class-level lock makes the null check and the creation atomic, so concurrent first
     * callers share one instance. Instances made with the public constructor keep their own
     * separate cache.
     */
    public static synchronized PostProcessorWorkRequestFactory getInstance() {
        if (mInstance == null) {
            mInstance = new PostProcessorWorkRequestFactory();
        }
        return mInstance;
    }

    private PostProcessorWorkRequest<?> createDefaultUniquePostProcessorWorkRequest(PostProcessorWork work) {
        // The branch taken decides both the builder and the cast applied to the default request. A
        // default request of the other kind fails the cast with ClassCastException.
        switch (work.getDefaultOperationType()) {
            case ONE_TIME:
                // Unique work is named by work.getName() with KEEP, WorkManager's policy for
                // leaving existing work of that name in place.
                return new OneTimePostProcessorWorkRequest.Builder(work)
                        .setUniqueWork(work.getName(), ExistingWorkPolicy.KEEP)
                        .addOneTimeWorkRequest((OneTimeWorkRequest) work.getDefaultWorkRequest())
                        .build();
            case PERIODIC:
                return new PeriodicPostProcessorWorkRequest.Builder(work)
                        .setUniqueWork(work.getName(), ExistingPeriodicWorkPolicy.KEEP)
                        .setPeriodicWorkRequest((PeriodicWorkRequest) work.getDefaultWorkRequest())
                        .build();
            default:
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "work has an not supported operation type(%s)", work.getDefaultOperationType()));
        }
    }

    /**
     * Synchronized on this instance so the lookup, build and put happen as one step, and two
     * threads cannot build separate requests for one work.
     */
    public synchronized PostProcessorWorkRequest<?> create(PostProcessorWork work) {
        if (mCache.containsKey(work)) {
            return mCache.get(work);
        } else {
            PostProcessorWorkRequest<?> request = null;
            // All four listed works share the default builder; any other constant leaves request
            // null.
            switch (work) {
                case RECOVERY_DRAFT_IMAGE:
                case REMOVE_PROCESS_TEMP_FILE:
                case REMOVE_EXCEEDED_P_LOG_FILE:
                case REMOVE_EXPIRED_CORE2_DB_DATA:
                    request = createDefaultUniquePostProcessorWorkRequest(work);
                    break;
                default:
                    break;
            }
            // Throwing before the put means an unsupported work is never cached, so each later
            // call for it throws again.
            if (request == null) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "not supported PostProcessWork(%s)", work));
            }
            mCache.put(work, request);
            return request;
        }
    }
}
