// Stand-in for Samsung's hardware HEIF encoder. This device has no such encoder: convert writes
// nothing and returns an error code, so the caller keeps the unconverted picture.
package com.samsung.android.media.heif;

import java.nio.ByteBuffer;

public class SemHeifConverter {
    /** Result of a conversion the device cannot do. */
    public static final int ERROR_UNSUPPORTED = -1;

    private SemHeifConverter(int inputFormat, int quality) {
    }

    public void initialize() {
    }

    public int convert(SemHeifConfig config, ByteBuffer output) {
        return ERROR_UNSUPPORTED;
    }

    public void deinitialize() {
    }

    public static class Factory {
        public static SemHeifConverter create(int inputFormat, int quality) {
            return new SemHeifConverter(inputFormat, quality);
        }
    }
}
