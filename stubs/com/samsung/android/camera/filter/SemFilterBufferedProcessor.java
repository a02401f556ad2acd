// Stand-in for Samsung's filter engine that runs on YUV buffers. A device without the engine
// applies no filter: processImage hands back a copy of the input unchanged.
package com.samsung.android.camera.filter;

public class SemFilterBufferedProcessor {
    public void initialize() {
    }

    public void setFilter(SemFilter filter) {
    }

    public void setFilterParameter(String parameter) {
    }

    public byte[] processImage(byte[] data, int width, int height, int format, int rowStride,
                               int heightSlice, boolean mirror) {
        return data.clone();
    }

    public void release() {
    }
}
