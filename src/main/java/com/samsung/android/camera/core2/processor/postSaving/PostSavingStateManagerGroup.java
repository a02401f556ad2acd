/*
 * Keeps one PostSavingStateManager per capture sequence, keyed by sequence id, and routes draft,
 * complete and recovery calls to the matching manager. A manager is added by createPostSavingState
 * and removed when it reports completion through onStateDone, which also releases its image
 * buffer. After that, calls for that id find nothing: the run methods return false and recovery
 * does nothing. The group can also map a secMpId back to the sequence that owns it.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.Context;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.NodeChainAccessorInterface;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class PostSavingStateManagerGroup
        implements PostSavingStateCallback {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateManagerGroup");
    /**
     * A concurrent map, so adds, lookups and removals from different threads need no outside
     * locking; a put on an existing id replaces the previous manager.
     */
    private final Map<Integer, PostSavingStateManager> mPostSavingStateManagerStore =
            new ConcurrentHashMap<>();
    private final Context mContext;

    public PostSavingStateManagerGroup(Context context) {
        this.mContext = context;
    }

    public void createPostSavingState(int sequenceId, File resultFile, NodeChainAccessorInterface draftRecoveryNodeChainAccessor) {
        PLog.i(TAG, "createPostSavingState" + " - sequenceId : " + sequenceId + ", state : IDLE");
        mPostSavingStateManagerStore.put(sequenceId,
                new PostSavingStateManager(mContext, sequenceId, resultFile, this, draftRecoveryNodeChainAccessor));
    }

    /**
     * Scans every live manager and compares secMpId with the last path segment of each saved
     * secMpUri, skipping sequences that have no secMpUri yet. For example, a Uri ending in segment
     * 42 matches "42". Returns -1 when nothing matches; if several match, map iteration order
     * decides which one is returned.
     */
    public int getSequenceIdFromSecMpId(String secMpId) {
        return mPostSavingStateManagerStore.values().stream()
                .map(PostSavingStateManager::getSavingInfoContainer)
                .filter(savingInfoContainer -> savingInfoContainer.getSecMpUri() != null
                        && Objects.equals(secMpId, savingInfoContainer.getSecMpUri().getLastPathSegment()))
                .findFirst()
                .map(SavingInfoContainer::getSequenceId)
                .orElse(-1);
    }

    @Override
    public void onStateDone(int sequenceId) {
        PLog.i(TAG, "onStateDone : " + sequenceId);
        // Removing before clearing means a repeated onStateDone for the same id finds nothing and
        // does not release anything twice.
        Optional.ofNullable(mPostSavingStateManagerStore.remove(sequenceId))
                .ifPresent(PostSavingStateManager::clear);
    }

    public boolean runComplete(int sequenceId, ImageBuffer buffer, ExtraBundle extraBundle,
                               Consumer<SavingInfoContainer> notReadyProcessor) {
        PostSavingStateManager manager = mPostSavingStateManagerStore.get(sequenceId);
        // No manager means the id was never created or has already completed; false is returned
        // without logging.
        if (manager == null) {
            return false;
        } else {
            PLog.i(TAG, "runComplete - sequenceId : " + sequenceId + ", state : " + manager.getCurrentPostSavingStateName());
            return manager.runComplete(buffer, extraBundle, notReadyProcessor);
        }
    }

    public boolean runDraft(int sequenceId, ImageBuffer buffer, ExtraBundle extraBundle,
                            Consumer<SavingInfoContainer> notReadyProcessor) {
        PostSavingStateManager manager = mPostSavingStateManagerStore.get(sequenceId);
        if (manager == null) {
            return false;
        } else {
            PLog.i(TAG, "runDraft - sequenceId : " + sequenceId + ", state : " + manager.getCurrentPostSavingStateName());
            return manager.runDraft(buffer, extraBundle, notReadyProcessor);
        }
    }

    /**
     * Unknown or finished ids are ignored silently.
     */
    public void recovery(int sequenceId) {
        Optional.ofNullable(mPostSavingStateManagerStore.get(sequenceId))
                .ifPresent(m -> {
                    PLog.i(TAG, "recovery" + " - sequenceId : " + sequenceId
                            + ", state : " + m.getCurrentPostSavingStateName());
                    m.recovery();
                });
    }

}
