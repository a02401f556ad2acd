/*
 * Groups process requests into per-sequence queues and hands them out one sequence at a time. Each
 * Sequence holds requests sharing a sequence id, up to the total count declared by its first
 * request. addProcessRequest appends a new sequence at the end of the list, and
 * addFirstProcessRequest inserts one ahead of the first sequence whose head passes a tester.
 * pollProcessRequest takes its next sequence from the end of the list (peekLast) and keeps it
 * pinned in mCurrentSequence until it is complete or forced complete, then removes it. Every
 * method of the outer class locks on the stack instance.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.function.Predicate;

public class ProcessSequenceStack<E extends ProcessRequestImpl<?>> {

    private static final CLog.Tag TAG = new CLog.Tag(ProcessSequenceStack.class.getSimpleName());

    private final LinkedList<Sequence<E>> mSequenceLinkedList = new LinkedList<>();
    /**
     * The sequence being drained, or null between sequences; while set, poll and peek use it even
     * if other sequences were later added after it.
     */
    private Sequence<E> mCurrentSequence;

    /**
     * A LinkedList that counts successful adds and polls separately from its size, so completeness
     * depends on the totals reached and not only on being empty.
     */
    public static class Sequence<E extends ProcessRequestImpl<?>> extends LinkedList<E> {
        private final int mSequenceId;
        private final int mTotalProcessCount;
        private int mAddCount;
        private int mPollCount;

        private Sequence(int sequenceId, int totalProcessCount) {
            mSequenceId = sequenceId;
            mTotalProcessCount = totalProcessCount;
        }

        @Override
        public boolean add(E e) {
            // The cap counts every add ever made, not the current size, so polling does not free
            // room; e.g. with total 3 the fourth add throws even if earlier requests were already
            // polled.
            if (mAddCount >= mTotalProcessCount) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "element(sequenceId %d) can't be added over Sequence's totalProcessCount(%d)",
                        e.getSequenceId(), mTotalProcessCount));
            }

            mAddCount++;
            return super.add(e);
        }

        @Override
        public E poll() {
            E e = super.poll();
            // Polling an empty sequence returns null and leaves the poll count unchanged.
            if (e != null) {
                mPollCount++;
            }
            return e;
        }

        /**
         * Static accessors on the raw type, used by the outer class for lookup and log lines.
         */
        static int getAddCount(Sequence sequence) {
            return sequence.mAddCount;
        }

        static int getPollCount(Sequence sequence) {
            return sequence.mPollCount;
        }

        static int getSequenceId(Sequence sequence) {
            return sequence.mSequenceId;
        }

        static int getTotalProcessCount(Sequence sequence) {
            return sequence.mTotalProcessCount;
        }

        /**
         * E.g. total 2: after two adds and two polls with nothing left queued, this turns true; a
         * total of 0 makes every add throw.
         */
        public boolean isComplete() {
            return mAddCount >= mTotalProcessCount &&
                    mPollCount >= mTotalProcessCount && isEmpty();
        }
    }

    /**
     * Linear search returning the first sequence with this id; null tells callers to create a new
     * one.
     */
    private Sequence<E> getSequenceFromId(int sequenceId) {
        return mSequenceLinkedList.stream()
                .filter(es -> Sequence.getSequenceId(es) == sequenceId)
                .findFirst().orElse(null);
    }

    synchronized void addProcessRequest(E request) {
        int sequenceId = request.getSequenceId();
        Sequence<E> sequence = getSequenceFromId(sequenceId);
        if (sequence == null) {
            // The total is taken from the first request of this id; totals carried by later
            // requests of the same id are ignored.
            sequence = new Sequence<>(sequenceId, request.getTotalProcessCount());
            mSequenceLinkedList.addLast(sequence);
        }
        sequence.add(request);
        PLog.i(TAG, "addProcessRequest - element(sequenceId %d, add/total count %d/%d)",
                Sequence.getSequenceId(sequence), Sequence.getAddCount(sequence),
                Sequence.getTotalProcessCount(sequence));
    }

    synchronized void addFirstProcessRequest(E request, Predicate<E> tester) {
        int sequenceId = request.getSequenceId();
        Sequence<E> sequence = getSequenceFromId(sequenceId);
        if (sequence == null) {
            // new sequence goes before the first one whose head matches the tester
            int index = 0;
            // If no sequence matches, index ends equal to the size and the new sequence goes last;
            // e.g. list [A, B] with only B's head matching gives [A, new, B]. A sequence with no
            // queued elements passes null to the tester.
            for (Sequence<E> es : mSequenceLinkedList) {
                if (tester.test(es.peek())) {
                    break;
                }
                index++;
            }

            sequence = new Sequence<>(sequenceId, request.getTotalProcessCount());
            mSequenceLinkedList.add(index, sequence);
        }
        sequence.add(request);
        PLog.i(TAG, "addFirstProcessRequest - element(sequenceId %d, add/total count %d/%d)",
                Sequence.getSequenceId(sequence), Sequence.getAddCount(sequence),
                Sequence.getTotalProcessCount(sequence));
    }

    /**
     * Making a sequence last makes it the one peekSequence returns next; a sequence already pinned
     * in mCurrentSequence keeps being served regardless.
     */
    synchronized boolean moveSequenceToLast(int sequenceId) {
        Sequence<E> sequence = getSequenceFromId(sequenceId);
        if (sequence == null) {
            PLog.e(TAG, "moveSequenceToLast - can't find sequence id %d", sequenceId);
            return false;
        }

        boolean remove = mSequenceLinkedList.remove(sequence);
        if (!remove) {
            PLog.e(TAG, "moveSequenceToLast - remove failed %d", sequenceId);
            return false;
        }
        PLog.i(TAG, "moveSequenceToLast - last sequence id %d", sequenceId);
        mSequenceLinkedList.addLast(sequence);
        return true;
    }

    synchronized E pollProcessRequest() {
        // A new sequence is picked only when none is pinned, so sequences are never interleaved.
        if (mCurrentSequence == null) {
            mCurrentSequence = peekSequence();
            if (mCurrentSequence == null) {
                return null;
            }
        }

        // Can return null when the pinned sequence has no queued requests yet; it then stays
        // pinned until its remaining adds and polls arrive.
        E request = mCurrentSequence.poll();
        PLog.i(TAG, "pollProcessRequest - element(sequenceId %d, add/total count %d/%d, " +
                "poll count %d)", Sequence.getSequenceId(mCurrentSequence),
                Sequence.getAddCount(mCurrentSequence), Sequence.getTotalProcessCount(mCurrentSequence),
                Sequence.getPollCount(mCurrentSequence));
        // E.g. total 3: only the third successful poll of a sequence with three adds removes it
        // and unpins it.
        if (mCurrentSequence.isComplete()) {
            mSequenceLinkedList.remove(mCurrentSequence);
            mCurrentSequence = null;
        }
        return request;
    }

    synchronized E peekProcessRequest() {
        // Peeking never pins a sequence, so a later poll may still choose a different last
        // sequence if the list changes first.
        Sequence<E> sequence = mCurrentSequence != null ? mCurrentSequence : peekSequence();
        if (sequence == null) {
            return null;
        }
        // This returns the head that the next poll returns, or null if that sequence has no
        // elements yet.
        return sequence.peek();
    }

    /**
     * Drops the current sequence whatever its counts, along with any requests still queued in it;
     * a later request with the same id starts a fresh sequence because the lookup no longer finds
     * it.
     */
    synchronized void setForcedCurrentSequenceComplete() {
        if (mCurrentSequence != null) {
            mSequenceLinkedList.remove(mCurrentSequence);
            mCurrentSequence = null;
        }
    }

    synchronized Sequence<E> peekSequence() {
        return mSequenceLinkedList.peekLast();
    }

    synchronized Iterator<Sequence<E>> getSequenceIterator() {
        return mSequenceLinkedList.iterator();
    }

    synchronized boolean isEmpty() {
        return mSequenceLinkedList.isEmpty();
    }

    synchronized int sequenceSize() {
        return mSequenceLinkedList.size();
    }

    /**
     * Counts only requests still queued, summed over all sequences; polled requests are no longer
     * included.
     */
    synchronized int processRequestSize() {
        return mSequenceLinkedList.stream().mapToInt(LinkedList::size).sum();
    }
}
