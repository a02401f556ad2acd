// Stand-in for Quram's animated GIF encoder (a native library). A device without it encodes
// nothing: the settings go nowhere, and starting, adding a frame and finishing report failure.
package com.quramsoft.agifEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class QuramAGIFEncoder {
    public void setMaxTaskTP(int maxTask) {
    }

    public void setDelay(int delay) {
    }

    public void setDispose(int dispose) {
    }

    public void setPosition(int x, int y) {
    }

    public void setRepeat(int repeat) {
    }

    public void setGlobalSize(int width, int height) {
    }

    public void setSize(int width, int height) {
    }

    public void setTransparent(int transparent) {
    }

    public void setWriteFunc(int writeFunc) {
    }

    public void setDither(int dither) {
    }

    public boolean startByteArray() {
        return false;
    }

    public boolean addFrameTP(Bitmap frame) {
        return false;
    }

    public boolean finishURI(Context context, Uri uri) {
        return false;
    }
}
