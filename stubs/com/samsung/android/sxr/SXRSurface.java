// Stand-in for the SXR renderer's drawing surface: keeps size, fps limit, listeners, collision detectors, render target,
// continuous-rendering state and the suspended flag; each vsync counts a frame and calls the draw
// listener. No GL context exists; screenshots are filled with the clear colour of the default
// camera (transparent).
package com.samsung.android.sxr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SXRSurface {
    private static final AtomicLong sRenderSyncCount = new AtomicLong();
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private long mHandle = sNextHandle.getAndIncrement();
    private float mWidth;
    private float mHeight;
    private int mFpsLimit;
    private boolean mSuspended;
    private long mSyncCount;
    private SXRDrawFrameListener mDrawFrameListener;
    private SXRSurfaceSizeChangeListener mSizeChangeListener;
    private SXRFrameStreamListener mFrameStreamListener;
    private SXRRenderTarget mDefaultRenderTarget = new SXRRenderTargetScreen();
    private SXRContinuousRenderingState mContinuous = SXRContinuousRenderingState.Disabled;
    private final List<SXRNode> mNodes = new ArrayList<>();
    private final List<SXRCollisionDetector> mCollisionDetectors = new ArrayList<>();
    private final List<SXRRenderAnimationListener> mAnimationListeners = new ArrayList<>();
    private final List<SXRChangesDrawnListener> mChangesDrawnListeners = new ArrayList<>();

    public SXRSurface(float width, float height, SXRContextConfiguration config) {
        mWidth = width;
        mHeight = height;
    }

    /** The surface's handle; 0 once destroyed. */
    static long getCPtr(SXRSurface surface) {
        return surface == null ? 0 : surface.mHandle;
    }

    public static long getRenderSyncCount() {
        return sRenderSyncCount.get();
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public int getFpsLimit() {
        return mFpsLimit;
    }

    public void setFpsLimit(int fps) {
        mFpsLimit = fps;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    public void suspend() {
        mSuspended = true;
    }

    public void resume() {
        mSuspended = false;
    }

    public void destroy() {
        mSuspended = true;
        mHandle = 0;
    }

    /** One display frame: counted, and the draw listener is called while not suspended. */
    public void onVsync(long frameTimeNanos) {
        if (mSuspended || mHandle == 0) {
            return;
        }
        mSyncCount++;
        sRenderSyncCount.incrementAndGet();
        for (SXRRenderAnimationListener listener : new ArrayList<>(mAnimationListeners)) {
            listener.onAnimation(frameTimeNanos);
        }
        if (mDrawFrameListener != null) {
            mDrawFrameListener.onDrawFrame();
        }
        for (SXRChangesDrawnListener listener : new ArrayList<>(mChangesDrawnListeners)) {
            listener.onChangesDrawn();
        }
    }

    public long getSyncCount() {
        return mSyncCount;
    }

    public SXRDrawFrameListener getDrawFrameListener() {
        return mDrawFrameListener;
    }

    public void setDrawFrameListener(SXRDrawFrameListener listener) {
        mDrawFrameListener = listener;
    }

    public SXRSurfaceSizeChangeListener getSizeChangeListener() {
        return mSizeChangeListener;
    }

    public void setSizeChangeListener(SXRSurfaceSizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    public SXRFrameStreamListener getFrameStreamListener() {
        return mFrameStreamListener;
    }

    public void setFrameStreamListener(SXRTexture.DataFormat format, SXRTexture.DataType type,
            SXRFrameStreamListener listener) {
        mFrameStreamListener = listener;
    }

    public SXRRenderTarget getDefaultRenderTarget() {
        return mDefaultRenderTarget;
    }

    public void setDefaultRenderTarget(SXRRenderTarget target) {
        mDefaultRenderTarget = target;
    }

    public SXRContinuousRenderingState getUserContinuousRendering() {
        return mContinuous;
    }

    public void setUserContinuousRendering(SXRContinuousRenderingState state) {
        mContinuous = state;
    }

    public void addCollisionDetector(SXRCollisionDetector detector) {
        mCollisionDetectors.add(detector);
    }

    public void removeCollisionDetector(SXRCollisionDetector detector) {
        mCollisionDetectors.remove(detector);
    }

    public SXRCollisionDetector getCollisionDetector(int position) {
        return mCollisionDetectors.get(position);
    }

    public int getCollisionDetectorsCount() {
        return mCollisionDetectors.size();
    }

    public void addAnimationListener(SXRRenderAnimationListener listener, boolean background) {
        mAnimationListeners.add(listener);
    }

    public void removeAnimationListener(SXRRenderAnimationListener listener, boolean background) {
        mAnimationListeners.remove(listener);
    }

    public void addChangesDrawnListener(SXRChangesDrawnListener listener) {
        mChangesDrawnListeners.add(listener);
    }

    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options, SXRBitmapScreenshotListener listener) {
        bitmap.eraseColor(0);
        if (listener != null) {
            listener.onScreenshot(bitmap);
        }
    }

    public SXRTextureBitmap makeScreenShot(SXRScreenshotOptions options) {
        Rect area = options == null ? null : options.mArea;
        int w = area != null ? Math.max(1, area.width()) : Math.max(1, (int) mWidth);
        int h = area != null ? Math.max(1, area.height()) : Math.max(1, (int) mHeight);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return new SXRTextureBitmap(bitmap, false);
    }

    public void makeScreenShot(SXRScreenshotOptions options, SXRTextureScreenshotListener listener) {
        SXRTextureBitmap texture = makeScreenShot(options);
        if (listener != null) {
            listener.onScreenshot(texture);
        }
    }

    public void addNode(SXRNode node, int index, boolean background) {
        if (index < 0 || index > mNodes.size()) {
            index = mNodes.size();
        }
        mNodes.add(index, node);
        node.attachedToScene(true);
    }

    public void removeNode(SXRNode node) {
        if (mNodes.remove(node)) {
            node.attachedToScene(false);
        }
    }
}
