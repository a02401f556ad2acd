/*
 * Holds an Android MediaDataSource, given to the constructor, behind the SXRDataReader interface
 * of read, seek, size and close calls.
 */
package com.samsung.android.sxr;

import android.media.MediaDataSource;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class SXRMediaDataSourceReader implements SXRDataReader
{
    /**
     * Package-private and set only by the constructor.
     */
    MediaDataSource mMediaDataSource;

    public SXRMediaDataSourceReader(MediaDataSource mediaDataSource)
    {
        mMediaDataSource = mediaDataSource;
    }
    @Override
    public int read(ByteBuffer destination) throws IOException
    {
        return 0;
    }

    @Override
    public void seek(long pos) throws IOException
    {

    }

    @Override
    public long getSize()
    {
        return 0;
    }

    @Override
    public void close() throws IOException
    {

    }
}
