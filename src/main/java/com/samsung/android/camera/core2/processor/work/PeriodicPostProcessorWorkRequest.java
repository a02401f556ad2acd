/*
 * Wraps a single WorkManager periodic request together with the post-processor work it belongs to.
 * The Builder requires a periodic request, plus a unique name and an existing-work policy.
 * PostProcessorWorkManager enqueues periodic work only through enqueueUniquePeriodicWork under
 * that name.
 */
package com.samsung.android.camera.core2.processor.work;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public class PeriodicPostProcessorWorkRequest extends PostProcessorWorkRequest<ExistingPeriodicWorkPolicy> {

    private static final CLog.Tag TAG = new CLog.Tag("PeriodicPPWorkRequest");

    private final PeriodicWorkRequest mPeriodicWorkRequest;

    private PeriodicPostProcessorWorkRequest(PostProcessorWork work
            , PeriodicWorkRequest periodicWorkRequest, String uniqueWorkName
            , ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy) {

        super(work, OperationType.PERIODIC, uniqueWorkName, existingPeriodicWorkPolicy);

        mPeriodicWorkRequest = periodicWorkRequest;
    }

    public PeriodicWorkRequest getPeriodicWorkRequest() {
        return mPeriodicWorkRequest;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "%s - work: %s", TAG, mWork);
    }

    public static class Builder extends PostProcessorWorkRequest.Builder<
            PeriodicPostProcessorWorkRequest.Builder, ExistingPeriodicWorkPolicy> {

        /**
         * Set only through setPeriodicWorkRequest; build throws while it is still null.
         */
        private PeriodicWorkRequest mPeriodicWorkRequest;

        public Builder(PostProcessorWork work) {
            super(work);
        }

        @Override
        public PeriodicPostProcessorWorkRequest build() {

            // A request must be supplied through setPeriodicWorkRequest before building.
            if (mPeriodicWorkRequest == null) {

                throw new InvalidOperationException("WorkRequestBuilder was not set");
            }

            // Name and policy are checked only for null. An empty name passes here, but
            // isUniqueWork then reports the request as not unique.
            if (mUniqueWorkName == null
                    || mUniqueWorkExistingWorkPolicy == null) {

                throw new InvalidOperationException("PeriodicWork must have unique name and existing work policy");
            }

            return new PeriodicPostProcessorWorkRequest(mWork, mPeriodicWorkRequest, mUniqueWorkName
                    , mUniqueWorkExistingWorkPolicy);
        }

        /**
         * Replaces any request set earlier and returns this builder for chaining.
         */
        public PeriodicPostProcessorWorkRequest.Builder setPeriodicWorkRequest(
                PeriodicWorkRequest periodicWorkRequest) {

            mPeriodicWorkRequest = periodicWorkRequest;
            return this;
        }
    }
}
