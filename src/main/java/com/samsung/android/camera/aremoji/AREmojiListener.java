/*
 * Callbacks that deliver a captured picture buffer and typed info messages with a value and a
 * payload.
 */
package com.samsung.android.camera.aremoji;

import java.nio.ByteBuffer;

public interface AREmojiListener {
    public abstract void onPictureTaken(int type, ByteBuffer buffer);
    public abstract void onInfo(int type, int value, Object data);
}
