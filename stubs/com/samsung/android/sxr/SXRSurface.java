// Stand-in for the SXR renderer's drawing surface: keeps size, fps limit, listeners, continuous-rendering state and the
// suspended flag. No GL context exists; nothing is drawn.
package com.samsung.android.sxr;

public class SXRSurface {
    private float mWidth;
    private float mHeight;
    private int mFpsLimit;
    private boolean mSuspended;
    private SXRDrawFrameListener mDrawFrameListener;
    private SXRSurfaceSizeChangeListener mSizeChangeListener;
    private final java.util.List<SXRNode> mNodes = new java.util.ArrayList<>();
    private SXRContinuousRenderingState mContinuous = SXRContinuousRenderingState.Disabled;

    public SXRSurface(float width, float height, SXRContextConfiguration config) {
        mWidth = width;
        mHeight = height;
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
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onResize((int) width, (int) height);
        }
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

    public SXRContinuousRenderingState getUserContinuousRendering() {
        return mContinuous;
    }

    public void setUserContinuousRendering(SXRContinuousRenderingState state) {
        mContinuous = state;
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
