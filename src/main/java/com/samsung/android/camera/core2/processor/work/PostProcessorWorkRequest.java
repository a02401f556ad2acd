/*
 * Base type for post-processor requests, pairing a PostProcessorWork with an operation type and
 * optional unique-work settings. The policy type is generic, so one-time subclasses carry
 * ExistingWorkPolicy and periodic ones ExistingPeriodicWorkPolicy. The nested Builder uses a self
 * type, so setUniqueWork returns the concrete builder for chaining.
 */
package com.samsung.android.camera.core2.processor.work;

public abstract class PostProcessorWorkRequest<ExistingWorkPolicy_T> {

    protected final PostProcessorWork mWork;

    protected final OperationType mOperationType;

    protected final String mUniqueWorkName;

    protected final ExistingWorkPolicy_T mUniqueWorkExistingWorkPolicy;

    protected PostProcessorWorkRequest(PostProcessorWork work, OperationType operationType
            , String uniqueWorkName, ExistingWorkPolicy_T existingWorkPolicy) {

        mWork = work;
        mOperationType = operationType;
        mUniqueWorkName = uniqueWorkName;
        mUniqueWorkExistingWorkPolicy = existingWorkPolicy;
    }

    /**
     * Unique only when the name is non-null and non-empty and a policy is set; otherwise the
     * manager treats the request as plain work.
     */
    public final boolean isUniqueWork() {
        return mUniqueWorkName != null
                && !mUniqueWorkName.isEmpty()
                && mUniqueWorkExistingWorkPolicy != null;
    }

    public final OperationType getOperationType() {
        return mOperationType;
    }

    public final ExistingWorkPolicy_T getUniqueWorkExistingWorkPolicy() {
        return mUniqueWorkExistingWorkPolicy;
    }

    public final String getUniqueWorkName() {
        return mUniqueWorkName;
    }

    public final PostProcessorWork getWork() {
        return mWork;
    }

    /**
     * This is the concrete builder type; the unchecked cast in setUniqueWork holds only if each
     * subclass passes itself as This.
     */
    public static abstract class Builder<This extends Builder<?, ?>, ExistingWorkPolicy_T> {

        protected final PostProcessorWork mWork;

        protected String mUniqueWorkName;

        protected ExistingWorkPolicy_T mUniqueWorkExistingWorkPolicy;

        protected Builder(PostProcessorWork work) {
            mWork = work;
        }

        public final This setUniqueWork(String name, ExistingWorkPolicy_T existingWorkPolicy) {
            mUniqueWorkName = name;
            mUniqueWorkExistingWorkPolicy = existingWorkPolicy;
            return (This) this;
        }

        public abstract PostProcessorWorkRequest<ExistingWorkPolicy_T> build();
    }

    /**
     * Neither subclass sets NONE, and the manager rejects it in both enqueue and cancel.
     */
    public enum OperationType {

        NONE,
        ONE_TIME,
        PERIODIC,
    }
}
