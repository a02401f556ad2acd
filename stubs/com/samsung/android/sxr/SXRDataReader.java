// Stand-in for the SXR renderer's data reader interface (the engine reads media data through it).
package com.samsung.android.sxr;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SXRDataReader {
    int read(ByteBuffer destination) throws IOException;

    void seek(long pos) throws IOException;

    long getSize();

    void close() throws IOException;
}
