// Stand-in for ARCore's frame: what one session update saw. Without ARCore no frame is produced; the type
// keeps what a frame reports.
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.List;

public class Frame {
    private final Camera camera;
    private final long timestamp;
    private final int cameraTextureName;

    Frame(Camera camera, long timestamp, int cameraTextureName) {
        this.camera = camera;
        this.timestamp = timestamp;
        this.cameraTextureName = cameraTextureName;
    }

    public Camera getCamera() {
        return camera;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCameraTextureName() {
        return cameraTextureName;
    }

    public boolean hasDisplayGeometryChanged() {
        return false;
    }

    /**
     * Maps (x, y) pairs between coordinate systems, with no display rotation: normalized device
     * coordinates (-1..1, y up) to normalized texture coordinates (0..1, y down) and back; any
     * other pair is copied unchanged.
     */
    public void transformCoordinates2d(Coordinates2d inputType, FloatBuffer input, Coordinates2d outputType,
            FloatBuffer output) {
        FloatBuffer in = input.duplicate();
        in.rewind();
        output.rewind();
        while (in.remaining() >= 2 && output.remaining() >= 2) {
            float x = in.get();
            float y = in.get();
            if (inputType == Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES
                    && outputType == Coordinates2d.TEXTURE_NORMALIZED) {
                output.put((x + 1f) / 2f).put((1f - y) / 2f);
            } else if (inputType == Coordinates2d.TEXTURE_NORMALIZED
                    && outputType == Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES) {
                output.put(x * 2f - 1f).put(1f - y * 2f);
            } else {
                output.put(x).put(y);
            }
        }
        output.rewind();
    }

    public List<HitResult> hitTest(float x, float y) {
        return Collections.emptyList();
    }
}
