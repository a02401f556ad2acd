/*
 * Carries one processing output of a sequence, tagged with a node chain key, the sequence id and
 * the process counts. A result without data reports itself as partial.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.NodeChain;

public class ProcessResult<Data_T> {
    private final int mCurrentProcessCount;
    private final Data_T mData;
    private final ExtraBundle mBundle;
    private final NodeChain.Key mKey;
    private final int mSequenceId;
    private final int mTotalProcessCount;

    /**
     * Package-private, so results can only be built inside this package.
     */
    ProcessResult(NodeChain.Key key, Data_T data, ExtraBundle bundle, int sequenceId, int currentProcessCount, int totalProcessCount) {
        this.mKey = key;
        this.mData = data;
        this.mBundle = bundle;
        this.mSequenceId = sequenceId;
        this.mCurrentProcessCount = currentProcessCount;
        this.mTotalProcessCount = totalProcessCount;
    }

    public int getCurrentProcessCount() {
        return this.mCurrentProcessCount;
    }

    public Data_T getData() {
        return this.mData;
    }

    public ExtraBundle getExtraBundle() {
        return this.mBundle;
    }

    public NodeChain.Key getKey() {
        return this.mKey;
    }

    public int getSequenceId() {
        return this.mSequenceId;
    }

    public int getTotalProcessCount() {
        return this.mTotalProcessCount;
    }

    /**
     * Decided by null data alone; the bundle is not checked.
     */
    public boolean isPartialResult() {
        return this.mData == null;
    }
}
