// Stand-in for Quram's animated GIF encoder (a native library). A device without it encodes
// nothing: the settings are kept, and starting, adding a frame and finishing report failure.
package com.quramsoft.agifEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class QuramAGIFEncoder {
    private int mMaxTask;
    private int mDelay;
    private int mDispose;
    private int mX;
    private int mY;
    private int mRepeat;
    private int mGlobalWidth;
    private int mGlobalHeight;
    private int mWidth;
    private int mHeight;
    private int mTransparent;
    private int mWriteFunc;
    private int mDither;

    public void setMaxTaskTP(int maxTask) {
        mMaxTask = maxTask;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setDispose(int dispose) {
        mDispose = dispose;
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public void setGlobalSize(int width, int height) {
        mGlobalWidth = width;
        mGlobalHeight = height;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setTransparent(int transparent) {
        mTransparent = transparent;
    }

    public void setWriteFunc(int writeFunc) {
        mWriteFunc = writeFunc;
    }

    public void setDither(int dither) {
        mDither = dither;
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
