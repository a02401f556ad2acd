/*
 * Tracks, per sequence id, which requests of a multi-input capture have arrived and reports when
 * the set is complete. A bit set sized to the total process count plus one is made the first time
 * a sequence is seen. Resource images fill the leading bits, and a draft image or a late error
 * fills the last bit. The entry is dropped once every bit is set.
 */
package com.samsung.android.camera.core2.processor;

import android.util.SparseArray;

import java.util.BitSet;

public class ProcessRequestCollectionTracker {
    private final SparseArray<CollectionTrackInfo> mCollectStatus = new SparseArray<>();

    /**
     * Example with total process count 3: resources carrying counts 1, 2 and 3 set bits 0 to 2,
     * and a draft sets bit 3. Only the fourth distinct bit makes this return true; a repeated
     * request sets an already set bit and adds nothing.
     */
    public synchronized boolean trackAndCheckIfCollected(ProcessRequest<?> processRequest) {
        CollectionTrackInfo trackInfo = mCollectStatus.get(processRequest.getSequenceId());
        if (trackInfo == null) {
            trackInfo = new CollectionTrackInfo(processRequest.getTotalProcessCount() + 1);
            mCollectStatus.put(processRequest.getSequenceId(), trackInfo);
        }
        switch (processRequest.getUsage()) {
            case DRAFT_IMAGE:
                CollectionTrackInfo.collectInto(trackInfo, processRequest.getTotalProcessCount());
                break;
            case ERROR:
                // An error fills the last bit only when every resource bit is already set. The
                // request is then relabelled DISCARDED_ERROR; an error arriving earlier keeps
                // ERROR and leaves the sequence incomplete.
                if (CollectionTrackInfo.isInfoCollectedExceptLast(trackInfo)) {
                    CollectionTrackInfo.collectInto(trackInfo, processRequest.getTotalProcessCount());
                    processRequest.discardErrorUsage();
                }
                break;
            case RESOURCE_IMAGE:
                CollectionTrackInfo.collectInto(trackInfo, processRequest.getCurrentProcessCount() - 1);
                break;
            default:
                break;
        }
        boolean isCollected = CollectionTrackInfo.isInfoCollected(trackInfo);
        if (isCollected) {
            // After removal, a later request with the same id starts a fresh bit set.
            this.mCollectStatus.remove(processRequest.getSequenceId());
        }
        return isCollected;
    }

    private static class CollectionTrackInfo {
        private final BitSet mCollectionChecker;
        private final int mCollectionCount;

        private CollectionTrackInfo(int collectionCount) {
            this.mCollectionCount = collectionCount;
            this.mCollectionChecker = new BitSet(this.mCollectionCount);
        }

        static void collectInto(CollectionTrackInfo info, int index) {
            info.collect(index);
        }

        static boolean isInfoCollected(CollectionTrackInfo info) {
            return info.isCollected();
        }

        static boolean isInfoCollectedExceptLast(CollectionTrackInfo info) {
            return info.isCollectedExceptLast();
        }

        private void collect(int index) {
            this.mCollectionChecker.set(index);
        }

        private boolean isCollected() {
            return this.mCollectionChecker.cardinality() >= this.mCollectionCount;
        }

        private boolean isCollectedExceptLast() {
            // Counts only bits 0 to count minus two, the resource slots, and ignores the draft
            // bit.
            return this.mCollectionChecker.get(0, this.mCollectionCount - 1).cardinality() >= this.mCollectionCount - 1;
        }
    }
}
