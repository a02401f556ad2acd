/*
 * Holds back onRequestCollectionCompleted or onRequestCollectionStopped for a sequence until its
 * draft image has also been saved or skipped, whichever of the two events comes first. The only
 * shared state is a synchronized map from sequenceId to the first event: the first event stores an
 * entry, and the second removes it and decides whether to forward. onDraftPictureSaved itself is
 * sent right away whenever a callback is given.
 */
package com.samsung.android.camera.core2.processor;

import android.net.Uri;
import android.util.SparseArray;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.io.File;

public class ProcessCallbackSequencer {
    private static final CLog.Tag TAG = new CLog.Tag(ProcessCallbackSequencer.class.getSimpleName());

    /**
     * Remembers per sequenceId which event arrived first: the draft image being saved (or skipped)
     * or the request collection being completed or stopped.
     * The request collection callback is forwarded only once both events have arrived.
     */
    private enum SequenceCondition {
        DRAFT_IMAGE_SAVED,                       /*!< draft image saved*/
        REQUEST_COLLECTION_COMPLETED,            /*!< request collection completed */
        REQUEST_COLLECTION_STOPPED               /*!< request collection stopped */
    }

    /**
     * Holds at most one pending entry per sequenceId; the entry is removed when the second event
     * arrives.
     */
    private final SparseArray<SequenceCondition> mSequenceConditions = new SparseArray<>();

    /**
     * Returns and consumes the stored condition, or stores DRAFT_IMAGE_SAVED and returns null when
     * the draft comes first. For example, completed then saved returns
     * REQUEST_COLLECTION_COMPLETED, and two saves in a row return DRAFT_IMAGE_SAVED the second
     * time.
     */
    private synchronized SequenceCondition draftImageSaved(int sequenceId) {
        SequenceCondition condition = mSequenceConditions.get(sequenceId);
        if (condition != null) {
            mSequenceConditions.remove(sequenceId);
        } else {
            mSequenceConditions.put(sequenceId, SequenceCondition.DRAFT_IMAGE_SAVED);
        }
        return condition;
    }

    private void forwardCallbackByDraftImage(int sequenceId, ProcessCallback callback) {
        SequenceCondition condition = draftImageSaved(sequenceId);
        if (condition == null) {
            PLog.w(TAG, "SequenceCondition is null");
            return;
        }
        // The entry has already been consumed above, even when the callback is null.
        if (callback == null) {
            PLog.w(TAG, "can't invoke callback apis, callback is null");
            return;
        }
        // A DRAFT_IMAGE_SAVED condition from a repeated draft event matches neither branch, so
        // nothing is forwarded.
        if (condition == SequenceCondition.REQUEST_COLLECTION_COMPLETED) {
            callback.onRequestCollectionCompleted(sequenceId);
        } else if (condition == SequenceCondition.REQUEST_COLLECTION_STOPPED) {
            callback.onRequestCollectionStopped(sequenceId);
        }
    }

    /**
     * True only when the draft was saved first. A second completion for the same id removes the
     * pending entry without forwarding.
     */
    private synchronized boolean requestCollectionCompleted(int sequenceId) {
        boolean canForward = false;
        SequenceCondition condition = mSequenceConditions.get(sequenceId);
        if (condition == null) {
            mSequenceConditions.put(sequenceId, SequenceCondition.REQUEST_COLLECTION_COMPLETED);
            canForward = false;
        } else {
            mSequenceConditions.remove(sequenceId);
            if (condition == SequenceCondition.DRAFT_IMAGE_SAVED) {
                canForward = true;
            }
        }
        return canForward;
    }

    /**
     * Same pairing as requestCollectionCompleted, but it records STOPPED so the later draft event
     * forwards onRequestCollectionStopped.
     */
    private synchronized boolean requestCollectionStopped(int sequenceId) {
        boolean canForward = false;
        SequenceCondition condition = mSequenceConditions.get(sequenceId);
        if (condition == null) {
            mSequenceConditions.put(sequenceId, SequenceCondition.REQUEST_COLLECTION_STOPPED);
            canForward = false;
        } else {
            mSequenceConditions.remove(sequenceId);
            if (condition == SequenceCondition.DRAFT_IMAGE_SAVED) {
                canForward = true;
            }
        }
        return canForward;
    }


    public void forwardCallbackByDraftImageSaved(int sequenceId, Uri uri, File path, ProcessCallback callback) {
        if (callback != null) {
            // The draft callback itself is never delayed; the pairing check runs after it.
            callback.onDraftPictureSaved(sequenceId, uri, path);
        } else {
            PLog.w(TAG, "can't invoke onDraftPictureSaved, callback is null");
        }
        forwardCallbackByDraftImage(sequenceId, callback);
    }

    public void forwardCallbackByRequestCollectionCompleted(int sequenceId, ProcessCallback callback) {
        if (requestCollectionCompleted(sequenceId)) {
            if (callback != null) {
                callback.onRequestCollectionCompleted(sequenceId);
            } else {
                PLog.w(TAG, "can't invoke onRequestCollectionCompleted, callback is null");
            }
        }
        return;
    }

    public void forwardCallbackByRequestCollectionStopped(int sequenceId, ProcessCallback callback) {
        if (requestCollectionStopped(sequenceId)) {
            if (callback != null) {
                callback.onRequestCollectionStopped(sequenceId);
            } else {
                PLog.w(TAG, "can't invoke onRequestCollectionStopped, callback is null");
            }
        }
        return;
    }

    /**
     * A skipped draft counts as the draft event, so a pending completion or stop is forwarded
     * without any onDraftPictureSaved.
     */
    public void forwardCallbackByDraftImageSkipped(int sequenceId, ProcessCallback callback) {
        /* forwardCallbackByDraftImage handles onRequestCollectionCompleted calling */
        forwardCallbackByDraftImage(sequenceId, callback);
    }
}
