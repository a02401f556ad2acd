/*
 * Holds the most recent capture: a copy of its bytes, file path, orientation and reading and
 * writing URIs, exposed through Engine.ContentData. setContent copies a ByteBuffer into a new
 * array. clear drops the data while clearCaptureData drops only the bytes. Only the byte array is
 * read and written under a lock.
 */
package com.samsung.android.aremoji.camera.engine;

import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class LastContentData implements Engine.ContentData {

    /**
     * Guards captureData only; the URIs, path and orientation are assigned without it.
     */
    private final Object contentLock = new Object();

    private ContentUriSet contentUriSet;
    private String filePath;
    private String fileName;
    private byte[] captureData;

    private int orientation;
    private int width;
    private int height;

    private static class ContentUriSet {
        Uri readUri = null;
        Uri writeUri = null;

        void clear() {
            readUri = null;
            writeUri = null;
        }
    }

    LastContentData() {
        contentUriSet = new ContentUriSet();
    }

    @Override
    public Uri getContentUriForReading() {
        return contentUriSet.readUri;
    }

    @Override
    public Uri getContentUriForWriting() {
        return contentUriSet.writeUri;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Width, height and orientation keep their values after a clear.
     */
    public void clear() {
        synchronized(contentLock) {
            captureData = null;
        }
        contentUriSet.clear();
        filePath = null;
        fileName = null;
    }

    void clearCaptureData() {
        synchronized(contentLock) {
            captureData = null;
        }
    }

    /**
     * A null buffer updates the path and orientation but keeps the previous bytes. Otherwise
     * capacity bytes are copied starting at position zero, whatever the buffer's position was.
     */
    void setContent(ByteBuffer content, String filePath, int orientation) {
        setFilePath(filePath);
        setOrientation(orientation);

        if (content != null) {
            byte[] tmpContent = new byte[content.capacity()];
            ((Buffer) content).rewind();
            content.get(tmpContent);

            try {
                synchronized(contentLock) {
                    // The array is filled before it is published under the lock, so readers see
                    // either the old array or a complete new one.
                    captureData = tmpContent;
                }
            } catch(OutOfMemoryError e) {
                Log.e("LastContentData", "Out of memory while creating bitmap.");
            }
        }
    }

    @Override
    public byte[] getCaptureData() {
        synchronized(contentLock) {
            return captureData;
        }
    }

    void setContentUriForReading(Uri contentUri) {
        contentUriSet.readUri = contentUri;
    }

    void setContentUriForWriting(Uri contentUri) {
        contentUriSet.writeUri = contentUri;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    protected void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
