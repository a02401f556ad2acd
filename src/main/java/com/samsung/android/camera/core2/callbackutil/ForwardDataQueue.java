/*
 * Holds ForwardData entries in arrival order for BufferForwarder. Every method is synchronized, so
 * the peek and poll in pollIfFullData act as one step against add and remove from other threads.
 */
package com.samsung.android.camera.core2.callbackutil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ForwardDataQueue {
    private final ConcurrentLinkedQueue<BufferForwarder.ForwardData> mLinkedQueue;

    public ForwardDataQueue() {
        mLinkedQueue = new ConcurrentLinkedQueue<>();
    }

    public synchronized void clear() {
        mLinkedQueue.clear();
    }

    /**
     * Returns the head only once it is filled, otherwise null, even when later entries are filled.
     */
    public synchronized BufferForwarder.ForwardData pollIfFullData() {
        BufferForwarder.ForwardData data = mLinkedQueue.peek();
        if (data != null && data.isFullData()) {
            return mLinkedQueue.poll();
        }
        return null;
    }

    public synchronized boolean add(BufferForwarder.ForwardData forwardData) {
        return mLinkedQueue.add(forwardData);
    }

    public synchronized boolean remove(BufferForwarder.ForwardData forwardData) {
        return mLinkedQueue.remove(forwardData);
    }

    public synchronized int size() {
        return mLinkedQueue.size();
    }
}
