/*
 * Describes a one-time post-processor job as a chain of stages, where each stage is a list of
 * WorkManager one-time requests. The Builder collects stages, appending requests either to the
 * current last stage or to a new one. build() wraps the nested lists as unmodifiable views before
 * handing them to the request. PostProcessorWorkManager runs the first stage as the head and each
 * following stage after the one before it.
 */
package com.samsung.android.camera.core2.processor.work;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class OneTimePostProcessorWorkRequest extends PostProcessorWorkRequest<ExistingWorkPolicy> {

    private static final CLog.Tag TAG = new CLog.Tag("OneTimePPWorkRequest");

    /**
     * The outer list gives the order of the stages; each inner list holds requests that
     * WorkManager starts together once the previous stage has finished.
     */
    private final List<List<OneTimeWorkRequest>> mOneTimeWorkRequestChain;

    private OneTimePostProcessorWorkRequest(PostProcessorWork work
            , List<List<OneTimeWorkRequest>> oneTimeWorkRequestChain, String uniqueWorkName
            , ExistingWorkPolicy existingWorkPolicy) {

        super(work, OperationType.ONE_TIME, uniqueWorkName, existingWorkPolicy);

        mOneTimeWorkRequestChain = oneTimeWorkRequestChain;
    }

    public List<List<OneTimeWorkRequest>> getOneTimeWorkRequestChain() {
        return mOneTimeWorkRequestChain;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "%s - work: %s", TAG, mWork);
    }

    public static class Builder extends PostProcessorWorkRequest.Builder<
            OneTimePostProcessorWorkRequest.Builder, ExistingWorkPolicy> {

        private final List<List<OneTimeWorkRequest>> mOneTimeWorkRequestChain = new ArrayList<>();

        public Builder(PostProcessorWork work) { super(work); }

        @Override
        public OneTimePostProcessorWorkRequest build() {

            // An empty chain is rejected because enqueueing reads stage 0 as the head of the
            // continuation.
            if (mOneTimeWorkRequestChain.isEmpty()) {
                throw new InvalidOperationException("WorkRequestBuilderChain is empty");
            }

            // Each stage and the collected outer list are wrapped as unmodifiable, so callers of
            // getOneTimeWorkRequestChain cannot add or remove entries.
            List<List<OneTimeWorkRequest>> oneTimeWorkRequestChain = mOneTimeWorkRequestChain.stream()
                    .map(Collections::unmodifiableList)
                    .collect(Collectors.toList());

            return new OneTimePostProcessorWorkRequest(mWork
                    , Collections.unmodifiableList(oneTimeWorkRequestChain)
                    , mUniqueWorkName, mUniqueWorkExistingWorkPolicy);
        }

        /**
         * Wraps the single request as a one-element list; the optional flag has the same meaning
         * as in addOneTimeWorkRequestList.
         */
        public OneTimePostProcessorWorkRequest.Builder addOneTimeWorkRequest(OneTimeWorkRequest oneTimeWorkRequest
                , boolean... addToNewTailRequestChain) {

            return addOneTimeWorkRequestList(Collections.singletonList(oneTimeWorkRequest), addToNewTailRequestChain);
        }

        public OneTimePostProcessorWorkRequest.Builder addOneTimeWorkRequestList(List<OneTimeWorkRequest> oneTimeWorkRequestList
                , boolean... addToNewTailRequestChain) {

            // An empty list adds nothing, not even an empty stage.
            if (oneTimeWorkRequestList.isEmpty()) {
                return this;
            }

            List<OneTimeWorkRequest> oneTimeWorkRequestChain;

            // Only the first flag value is read, and a true value starts a new stage. Example:
            // add(A), add(B), then add(C, true) gives stage [A, B] followed by stage [C].
            if (addToNewTailRequestChain.length > 0 && addToNewTailRequestChain[0]) {

                // The caller's list is copied, so it is neither stored nor modified.
                oneTimeWorkRequestChain = new ArrayList<>(oneTimeWorkRequestList);
                mOneTimeWorkRequestChain.add(oneTimeWorkRequestChain);

            } else {
                // Without the flag, the requests join the last stage; if no stage exists yet, a
                // first one is created.
                if (mOneTimeWorkRequestChain.isEmpty()) {

                    oneTimeWorkRequestChain = new ArrayList<>();
                    mOneTimeWorkRequestChain.add(oneTimeWorkRequestChain);
                } else {

                    oneTimeWorkRequestChain = mOneTimeWorkRequestChain.get(mOneTimeWorkRequestChain.size() - 1);
                }

                oneTimeWorkRequestChain.addAll(oneTimeWorkRequestList);
            }

            return this;
        }
    }
}
