/*
 * Runs a fixed, ordered list of named steps once per sequence, where each step advances only after
 * all of its named conditions are completed. A Configuration from its Builder fixes the steps;
 * startSequence or restartSequence opens a sequence with a new id and a fresh SequenceBundle.
 * completeCondition and completeStep then remove conditions, store data in the bundle and, once
 * the current step has no conditions left, move to the next step or finish the sequence. Each
 * transition is reported to an optional SequenceCallback by submitting a task to a caller-supplied
 * executor. Public methods synchronize on the instance, and the private methods ending in Locked
 * rely on that lock being held.
 */
package com.samsung.android.camera.core2.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A util for step-by-step sequential process.
 */
public class Sequencer {
    private final Configuration mConfiguration;
    private static final CLog.Tag TAG = new CLog.Tag((Sequencer.class.getSimpleName()));
    private boolean mIsReleased;
    /**
     * Starts at -1 so the first startSequence yields id 0; it keeps counting across aborts and
     * restarts.
     */
    private long mCurrentSequenceId = -1;
    private boolean mSequenceStarted;
    /**
     * A private copy of the configured step whose condition set is consumed as conditions
     * complete; EMPTY_STEP whenever no sequence is running.
     */
    private Step mCurrentStep = Step.EMPTY_STEP;
    private SequenceCallback mSequenceCallback;
    /**
     * Null outside a running sequence; abort and completion drop it, but SequenceInfo objects
     * already handed out keep their reference.
     */
    private SequenceBundle mCurrentSequenceBundle;
    private ExecutorService mCallbackExecutorService;

    public Sequencer(Configuration configuration) {
        ConditionChecker.checkNotNull(configuration, "configuration");
        // An empty step list is rejected because startSequence always moves straight to the step
        // at index 0.
        ConditionChecker.checkCollectionMinimumSize(configuration.getSteps(), 1, "steps");
        mConfiguration = configuration;
    }

    /**
     * Returns the info of the step that just finished, captured before advancing, or null while
     * conditions remain.
     */
    private SequenceInfo checkAndProgressStepLocked() {
        SequenceInfo answer = null;
        if (checkIfCurrentStepCompletedLocked()) {
            answer = createCurrentSequenceInfoLocked();
            if (mSequenceCallback != null) {
                forwardSequenceCallbackLocked(mSequenceCallback::onStepCompleted, answer);
            }
            // onStepCompleted is submitted before advancing so its info still names the finished
            // step; progressStepLocked then submits onStepStarted, or returns false after the last
            // step and the sequence completes.
            if (!progressStepLocked()) {
                completeSequenceLocked();
            }
        }
        return answer;
    }

    private void completeSequenceLocked() {
        log("completeSequence");
        if (mSequenceCallback != null) {
            // progressStepLocked has already reset the current step, so this info carries
            // EMPTY_STEP rather than the last step.
            forwardSequenceCallbackLocked(mSequenceCallback::onSequenceCompleted, createCurrentSequenceInfoLocked());
        }
        mSequenceStarted = false;
        mCurrentSequenceBundle = null;
    }

    private SequenceInfo createCurrentSequenceInfoLocked() {
        // The step placed in the info is the configuration's own Step, so its conditions are the
        // full configured set, not the ones still pending.
        return new SequenceInfo(mConfiguration.getSequenceName(), mCurrentSequenceId, mCurrentSequenceBundle,
                mCurrentStep.isEmptyStep() ? Step.EMPTY_STEP : Configuration.getStepOf(mConfiguration, mCurrentStep.getStepIndex()));
    }

    /**
     * The callback runs as a task on the executor, not inline; it is dropped without notice when
     * no executor is set, the executor is shut down, or submission is rejected.
     */
    private void forwardSequenceCallbackLocked(Consumer<SequenceInfo> sequenceCallbackConsumer, SequenceInfo sequenceInfo) {
        if (mSequenceCallback != null && mCallbackExecutorService != null) {
            try {
                if (!mCallbackExecutorService.isShutdown()) {
                    mCallbackExecutorService.submit(() -> sequenceCallbackConsumer.accept(sequenceInfo));
                }
            } catch (RejectedExecutionException e) {
                // ignore
            }
        }
    }

    private void log(String msg) {
        log(msg, null);
    }

    private boolean progressStepLocked() {
        // From EMPTY_STEP (index -1, not last) this moves to index 0; from the last step it resets
        // to EMPTY_STEP and returns false.
        if (mCurrentStep.isLastStep()) {
            log("progressStep", String.format(Locale.UK, "Last step %s[%d]", mCurrentStep.getStepName(), mCurrentStep.getStepIndex()));
            mCurrentStep = Step.EMPTY_STEP;
            return false;
        } else {
            Step nextStep = Configuration.getStepOf(mConfiguration, mCurrentStep.getStepIndex() + 1);
            if (mCurrentStep.isEmptyStep()) {
                log("progressStep", String.format(Locale.UK, "First step %s[%d]", nextStep.getStepName(), nextStep.getStepIndex()));
            } else {
                log("progressStep", String.format(Locale.UK, "%s[%d] -> %s[%d]", mCurrentStep.getStepName(), mCurrentStep.getStepIndex(),
                        nextStep.getStepName(), nextStep.getStepIndex()));
            }
            // Copying keeps condition removal off the configuration's step, so every new sequence
            // starts each step with its full condition set.
            mCurrentStep = new Step(nextStep);
            if (mSequenceCallback != null) {
                forwardSequenceCallbackLocked(mSequenceCallback::onStepStarted, createCurrentSequenceInfoLocked());
            }
            return true;
        }
    }

    public synchronized void abortSequence() {
        // Does nothing when idle or released, so aborting twice fires onSequenceAborted only once.
        if (!mIsReleased && mSequenceStarted) {
            log("abortSequence");
            if (mSequenceCallback != null) {
                forwardSequenceCallbackLocked(mSequenceCallback::onSequenceAborted, createCurrentSequenceInfoLocked());
            }
            mCurrentStep = Step.EMPTY_STEP;
            mSequenceStarted = false;
            mCurrentSequenceBundle = null;
        }
    }

    public synchronized SequenceInfo completeCondition(String stepName, String conditionName) {
        return completeCondition(stepName, conditionName, null);
    }

    public synchronized SequenceInfo completeStep(String stepName) {
        return completeStep(stepName, null);
    }

    public synchronized boolean isCurrentStep(String stepName) {
        // After release no step name matches.
        return mIsReleased ? false : mCurrentStep.getStepName().equals(stepName);
    }

    public synchronized void release() {
        if (!mIsReleased) {
            // Aborting before setting the flag lets onSequenceAborted still go out; afterwards
            // every public method is a no-op or returns false or null.
            abortSequence();
            mIsReleased = true;
        }
    }

    public synchronized boolean restartSequence() {
        if (mIsReleased) {
            return false;
        }
        log("restartSequence");
        // A running sequence is aborted first because startSequence refuses to start while one is
        // running.
        if (mSequenceStarted) {
            abortSequence();
        }
        return startSequence();
    }

    /**
     * Both values are needed for notifications; a null callback or executor turns them off. A
     * replacement applies only to later transitions.
     */
    public synchronized void setSequenceCallback(SequenceCallback sequenceCallback, ExecutorService threadPool) {
        if (mIsReleased) {
            return;
        }
        this.mSequenceCallback = sequenceCallback;
        this.mCallbackExecutorService = threadPool;
    }

    public synchronized boolean startSequence() {
        if (mIsReleased || mSequenceStarted) {
            return false;
        }
        mSequenceStarted = true;
        // Example: the first start gives id 0, a restart gives id 1.
        mCurrentSequenceId++;
        mCurrentSequenceBundle = new SequenceBundle();
        log("startSequence");
        if (mSequenceCallback != null) {
            forwardSequenceCallbackLocked(mSequenceCallback::onSequenceStarted, createCurrentSequenceInfoLocked());
        }
        progressStepLocked();
        return true;
    }

    private void log(String msg, String moreMessage) {
        // Each line is prefixed with the sequence name and id, as in "Shot(0) completeStep - step
        // A[0], stepData null".
        StringBuilder builder = new StringBuilder(String.format(Locale.UK, "%s(%d) %s", mConfiguration.getSequenceName(), mCurrentSequenceId, msg));
        Optional.ofNullable(moreMessage).ifPresent(s -> builder.append(String.format(Locale.UK, " - %s", s)));
        CLog.d(TAG, builder.toString());
    }

    public synchronized SequenceInfo completeCondition(String stepName, String conditionName, Object conditionData) {
        // Ignored, returning null, unless the step is current and the condition is still pending,
        // so completing the same condition twice only counts once.
        if (!mIsReleased && mSequenceStarted && isCurrentCondition(stepName, conditionName)) {
            log("completeCondition", String.format(Locale.UK, "step %s[%d], " + "condition %s, conditionData %s",
                    mCurrentStep.getStepName(), mCurrentStep.getStepIndex(), conditionName, conditionData));
            Step.removeStepCondition(mCurrentStep, conditionName);
            // Null data is not stored; data is keyed by step name, then condition name.
            Optional.ofNullable(conditionData).ifPresent(data -> mCurrentSequenceBundle.putConditionData(stepName, conditionName, data));
            return checkAndProgressStepLocked();
        }
        return null;
    }

    /**
     * Unlike completeCondition this removes nothing; it stores the data and advances only if the
     * current step has no conditions left. Example: for step A with conditions {x},
     * completeStep("A") returns null until completeCondition("A", "x") has run.
     */
    public synchronized SequenceInfo completeStep(String stepName, Object stepData) {
        if (!mIsReleased && mSequenceStarted && isCurrentStep(stepName)) {
            log("completeStep",
                    String.format(Locale.UK, "step %s[%d], stepData %s", stepName, mCurrentStep.getStepIndex(), stepData));
            Optional.ofNullable(stepData).ifPresent(data -> mCurrentSequenceBundle.putStepData(stepName, data));
            return checkAndProgressStepLocked();
        }
        return null;
    }

    private boolean checkIfCurrentStepCompletedLocked() {
        return Step.checkStepConditionsEmpty(mCurrentStep);
    }

    public synchronized boolean isCurrentCondition(String stepName, String conditionName) {
        // A condition is pending only while it is still in the current step's remaining set.
        return isCurrentStep(stepName) && mCurrentStep.getConditions().contains(conditionName);
    }

    public interface SequenceCallback {
        void onSequenceAborted(SequenceInfo sequenceInfo);

        void onSequenceCompleted(SequenceInfo sequenceInfo);

        void onSequenceStarted(SequenceInfo sequenceInfo);

        void onStepCompleted(SequenceInfo sequenceInfo);

        void onStepStarted(SequenceInfo sequenceInfo);
    }

    /**
     * Holds the sequence name and an unmodifiable list of step copies, indexed from 0 in the order
     * they were added.
     */
    public static class Configuration {
        private final String mSequenceName;
        private final List<Step> mSteps;

        private Configuration(String sequenceName, List<Step> stepList) {
            mSequenceName = sequenceName;
            mSteps = stepList;
        }

        static Step getStepOf(Configuration configuration, int stepIndex) {
            return configuration.getStep(stepIndex);
        }

        private Step getStep(int stepIndex) {
            return mSteps.get(stepIndex);
        }

        public String getSequenceName() {
            return mSequenceName;
        }

        public List<Step> getSteps() {
            return mSteps;
        }

        public static class Builder {
            private final String mSequenceName;
            private final List<Step> mSteps = new ArrayList<>();
            private int mStepIndex;

            public Builder(String sequenceName) {
                mSequenceName = sequenceName;
            }

            /**
             * Indexes follow call order; the new step is marked last and the previous one is
             * cleared, so only the latest step is last. Duplicate conditions collapse into one.
             */
            public synchronized Builder addStep(String stepName, String... conditions) {
                if (!mSteps.isEmpty()) {
                    Step.resetStepLastStep(mSteps.get(mSteps.size() - 1));
                }
                mSteps.add(new Step(stepName, mStepIndex++, true, conditions));
                return this;
            }

            public synchronized Configuration build() {
                // Each step is copied, so later addStep calls on the same builder cannot clear the
                // last-step flag inside a configuration already built.
                return new Configuration(mSequenceName, Collections.unmodifiableList(mSteps.stream().map(Step::new)
                        .collect(Collectors.toList())));
            }
        }
    }

    /**
     * Per-sequence data store; the concurrent maps let callback tasks read while the sequencer
     * writes, and like any ConcurrentHashMap they reject null keys and values.
     */
    public static class SequenceBundle {
        private final Map<String, Object> mStepDataMap = new ConcurrentHashMap<>();
        private final Map<String, Map<String, Object>> mStepConditionDataMap = new ConcurrentHashMap<>();

        public Object getConditionData(String stepName, String conditionName) {
            // Returns null when either the step or the condition has no stored data.
            return Optional.ofNullable(mStepConditionDataMap.get(stepName)).map(stringObjectMap -> stringObjectMap.get(conditionName)).orElse(null);
        }

        public Object getStepData(String stepName) {
            return mStepDataMap.get(stepName);
        }

        public void putConditionData(String stepName, String conditionName, Object conditionData) {
            // The inner map for a step is created on its first stored condition.
            Map<String, Object> conditionMap = mStepConditionDataMap.computeIfAbsent(stepName, k -> new ConcurrentHashMap<>());
            conditionMap.put(conditionName, conditionData);
        }

        public void putStepData(String stepName, Object stepData) {
            mStepDataMap.put(stepName, stepData);
        }
    }

    /**
     * A snapshot of name, id and step for one transition; the bundle is the live shared object,
     * not a copy.
     */
    public static class SequenceInfo {
        private final String mSequenceName;
        private final long mSequenceId;
        private final SequenceBundle mSequenceBundle;
        private final Step mCurrentStep;

        private SequenceInfo(String sequenceName, long sequenceId, SequenceBundle bundle, Step step) {
            mSequenceName = sequenceName;
            mSequenceId = sequenceId;
            mSequenceBundle = bundle;
            mCurrentStep = step;
        }

        public SequenceBundle getSequenceBundle() {
            return mSequenceBundle;
        }

        public long getSequenceId() {
            return mSequenceId;
        }

        public String getSequenceName() {
            return mSequenceName;
        }

        public Step getStep() {
            return mCurrentStep;
        }
    }

    public static class Step {
        /**
         * Index -1 makes the step after it index 0, and its empty name matches no configured step
         * name.
         */
        public static final Step EMPTY_STEP = new Step("", -1, false);
        /**
         * Remaining conditions; only the sequencer's working copy ever has conditions removed.
         */
        private final Set<String> mConditions = new HashSet<>();
        private final String mStepName;
        private final int mStepIndex;
        private boolean mIsLastStep;

        private Step(String stepName, int stepIndex, boolean lastStep, String... conditions) {
            mStepName = stepName;
            mStepIndex = stepIndex;
            mIsLastStep = lastStep;
            mConditions.addAll(Arrays.asList(conditions));
        }

        private Step(Step step) {
            mStepName = step.getStepName();
            mStepIndex = step.getStepIndex();
            mIsLastStep = step.isLastStep();
            mConditions.addAll(step.getConditions());
        }

        @Override
        public boolean equals(Object o) {
            // Object.equals is an identity check, so the same instance matches at once.
            if (super.equals(o)) {
                return true;
            }
            if (!(o instanceof Step)) {
                return false;
            }
            Step another = (Step) o;
            return mStepName.equals(another.mStepName) && mStepIndex == another.mStepIndex &&
                    mIsLastStep == another.mIsLastStep && mConditions.equals(another.mConditions);
        }

        static boolean checkStepConditionsEmpty(Step step) {
            return step.isEmptyConditions();
        }

        static void removeStepCondition(Step step, String condition) {
            step.removeCondition(condition);
        }

        static void resetStepLastStep(Step step) {
            step.resetLastStep();
        }

        private boolean isEmptyConditions() {
            return mConditions.isEmpty();
        }

        private void removeCondition(String condition) {
            mConditions.remove(condition);
        }

        private void resetLastStep() {
            mIsLastStep = false;
        }

        public Set<String> getConditions() {
            return Collections.unmodifiableSet(mConditions);
        }

        public int getStepIndex() {
            return mStepIndex;
        }

        public String getStepName() {
            return mStepName;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mStepName, mStepIndex, mIsLastStep, mConditions);
        }

        public boolean isEmptyStep() {
            // Matches by value, so any step with an empty name, index -1, no last flag and no
            // conditions counts as empty.
            return this.equals(EMPTY_STEP);
        }

        public boolean isLastStep() {
            return mIsLastStep;
        }
    }
}
