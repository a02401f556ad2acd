/*
 * Provides BufferPoolBase with DirectBuffer objects: each is made by DirectBuffer.allocate, which
 * owns native memory, and disposed of through release, and log lines use this pool's tag.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;

public class DirectBufferPool extends BufferPoolBase<DirectBuffer> {
    private static final CLog.Tag TAG = new CLog.Tag("DirectBufferPool");

    public DirectBufferPool(Context context) {
        super(context);
    }

    public DirectBufferPool(Context context, int retryCount) {
        super(context, retryCount);
    }

    @Override
    protected DirectBuffer allocBuffer(int bufferSize) {
        return DirectBuffer.allocate(bufferSize);
    }

    @Override
    protected void releaseBuffer(DirectBuffer buffer) {
        buffer.release();
    }

    @Override
    protected CLog.Tag getTag() {
        return TAG;
    }

}
