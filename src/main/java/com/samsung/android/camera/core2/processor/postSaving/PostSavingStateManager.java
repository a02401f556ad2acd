/*
 * Drives the post-saving lifecycle of one capture sequence as a state machine. The constructor
 * builds one state object per state type, all sharing a single SavingInfoContainer and all
 * reporting transitions back through onStateChanged, and it starts in IDLE. Callers invoke
 * runDraft, runComplete or recovery, and each call is forwarded to whichever state is current;
 * that state decides what to do and may switch the current state. Reaching COMPLETE reports the
 * sequence id to the owning PostSavingStateCallback, and entering RECOVERY immediately runs the
 * new state's recovery.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.Context;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.NodeChainAccessorInterface;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingState;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateChangedCallback;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateComplete;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateDraft;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateIdle;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingStateRecovery;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.EnumMap;
import java.util.Optional;
import java.util.function.Consumer;

public class PostSavingStateManager implements PostSavingStateChangedCallback {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateManager");

    private final SavingInfoContainer mSavingInfoContainer;
    /**
     * The state objects are built once in the constructor and reused, so a transition only swaps
     * which shared instance is current and never rebuilds one.
     */
    private final EnumMap<PostSavingState.StateType, PostSavingState> mPostSavingStateMap =
            new EnumMap<>(PostSavingState.StateType.class);
    private final PostSavingStateCallback mPostSavingStateCallback;

    /**
     * Starts as the IDLE instance and is replaced only in onStateChanged, by the map entry for the
     * reported type.
     */
    private PostSavingState mCurrentPostSavingModuleState;

    public PostSavingStateManager(Context context, int sequenceId, File resultFile,
                                  PostSavingStateCallback postSavingStateCallback,
                                  NodeChainAccessorInterface draftRecoveryNodeChainAccessor) {
        mSavingInfoContainer = new SavingInfoContainer(context, sequenceId, resultFile);

        mPostSavingStateMap.put(PostSavingState.StateType.IDLE,
                new PostSavingStateIdle(mSavingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.DRAFT,
                new PostSavingStateDraft(mSavingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.COMPLETE,
                new PostSavingStateComplete(mSavingInfoContainer, this));
        mPostSavingStateMap.put(PostSavingState.StateType.RECOVERY,
                new PostSavingStateRecovery(mSavingInfoContainer, this, draftRecoveryNodeChainAccessor));

        mCurrentPostSavingModuleState =
                mPostSavingStateMap.get(PostSavingState.StateType.IDLE);

        mPostSavingStateCallback = postSavingStateCallback;
    }

    /**
     * Releases only the shared image buffer, which PostSavingStateManagerGroup does once this
     * sequence completes; the current state is left unchanged.
     */
    public synchronized void clear() {
        PLog.i(TAG, "PostSavingStateManager clear");
        mSavingInfoContainer.clearImageBuffer();
    }

    @Override
    public void onStateChanged(PostSavingState.StateType type) {
        PLog.i(TAG, "postSavingStateChanged  E : "
                + mCurrentPostSavingModuleState.getStateType().name() + "->" + type.name());
        // The current state is switched before the switch below runs, so a recovery triggered
        // here, and any call it makes back into this manager, already sees the new state.
        mCurrentPostSavingModuleState = mPostSavingStateMap.get(type);
        switch (type) {
            case COMPLETE :
                // Hands the sequence id to the owner; PostSavingStateManagerGroup then removes
                // this manager and releases its buffer.
                mPostSavingStateCallback.onStateDone(mSavingInfoContainer.getSequenceId());
                break;
            case RECOVERY :
                // Entering RECOVERY runs that state's recovery at once; the null check covers a
                // type with no registered state, since the map holds only the four types put in
                // the constructor.
                Optional.ofNullable(mCurrentPostSavingModuleState)
                        .ifPresent(PostSavingState::recovery);
                break;
            case IDLE :
            case DRAFT :
            default :
                break;
        }
        PLog.i(TAG, "postSavingStateChanged  X");
    }

    /**
     * What happens depends on the current state, which may in turn call onStateChanged.
     */
    public synchronized void recovery() {
        mCurrentPostSavingModuleState.recovery();
    }

    public String getCurrentPostSavingStateName() {
        return mCurrentPostSavingModuleState.getStateType().name();
    }

    public SavingInfoContainer getSavingInfoContainer() {
        return mSavingInfoContainer;
    }

    /**
     * Both run methods return the current state's result unchanged and pass notReadyProcessor
     * through for that state to call with the shared container.
     */
    public synchronized boolean runComplete(ImageBuffer buffer, ExtraBundle extraBundle,
                                            Consumer<SavingInfoContainer> notReadyProcessor) {
        return mCurrentPostSavingModuleState.runComplete(
                buffer, extraBundle, notReadyProcessor);
    }

    public synchronized boolean runDraft(ImageBuffer buffer, ExtraBundle extraBundle,
                                         Consumer<SavingInfoContainer> notReadyProcessor) {
        return mCurrentPostSavingModuleState.runDraft(
                buffer, extraBundle, notReadyProcessor);
    }
}
