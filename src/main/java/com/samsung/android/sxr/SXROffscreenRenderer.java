package com.samsung.android.sxr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

/**
 * Class to perform rendering to an offscreen surface.
 */
public class SXROffscreenRenderer {
    /**
     * Owns the native context; created in init and used by every attach and detach call.
     */
    private SXRContext mContext;
    private SXRSurface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private SXR3DScene m3DScene;
    private SXROverlayScene mOverlayScene;
    /**
     * Last size pushed to the scene viewports. It starts at -1 so the first resize callback always
     * reaches the scenes.
     */
    private int mCurrentWidth;
    private int mCurrentHeight;
    /**
     * Requested output size. Each resize callback overwrites it with the surface's size, so it
     * follows the surface rather than the constructor argument.
     */
    private int mWidth;
    private int mHeight;
    private SXRContextConfiguration mContextConfiguration = null;

    /**
     * Constructs a context and surface with a given rendering config.
     * If SurfaceTexture is supplied it will be set as output surface for this
     * offscreen renderer.
     *
     * @param activity App's context
     * @param output Target surface for rendering results
     * @param contextConfiguration Rendering configuration for the context.
     * @param width Width of the surface in pixels.
     * @param height Height of the surface in pixels.
     */
    public SXROffscreenRenderer(Context activity, SurfaceTexture output, SXRContextConfiguration contextConfiguration, int width, int height) {
        // Must run first: it enforces the UI thread and creates mContext and mSurface, which both
        // branches below use.
        init(activity, contextConfiguration, width, height);
        if (output != null) {
            // The buffer size is set before the texture is wrapped in a Surface, so the native
            // window starts at the requested width and height.
            output.setDefaultBufferSize(width, height);
            setSurfaceTexture(output);
        } else {
            // With no output texture the context attaches to mSurface directly at the given size.
            // It uses the copied configuration, not the caller's object.
            mContext.attachToSurface(mSurface, width, height, mContextConfiguration);
            mSurface.setSize(mWidth, mHeight);
        }
    }

    /**
     * Passes -1 for both sizes, so getWidth and getHeight return -1 until the surface reports a
     * resize.
     */
    public SXROffscreenRenderer(Context activity, Surface target, SXRContextConfiguration contextConfiguration) {
        init(activity, contextConfiguration, -1, -1);
        mContext.attachToNativeWindow(mSurface, target, mContextConfiguration, true);
    }

    /**
     * Constructs a context and surface with the default rendering config.
     *
     * @param activity App's context
     * @param width Width of the surface in pixels.
     * @param height Height of the surface in pixels.
     */
    public SXROffscreenRenderer(Context activity, int width, int height) {
        // A null configuration means a default-constructed SXRContextConfiguration is used.
        this(activity, null, width, height);
    }

    /**
     * Constructs a context and surface with a given rendering config.
     *
     * @param activity App's context
     * @param contextConfiguration Rendering configuration for the context.
     * @param width Width of the surface in pixels.
     * @param height Height of the surface in pixels.
     */
    public SXROffscreenRenderer(Context activity, SXRContextConfiguration contextConfiguration, int width, int height) {
        // A null output texture selects the branch that attaches the context straight to mSurface.
        this(activity, null, contextConfiguration, width, height);
    }

    /**
     * Throws RuntimeException unless called on the main looper's thread. mContextConfiguration
     * must be set before the context and surface are built, since both read it.
     */
    private final void init(Context activity, SXRContextConfiguration contextConfiguration, int width, int height) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Creation of renderer outside of the UI thread does not allowed");
        }

        mWidth = width;
        mHeight = height;

        mCurrentWidth = -1;
        mCurrentHeight = -1;

        initContextConfiguration(contextConfiguration);

        mContext = new SXRContext(activity, mContextConfiguration.mUseShaderCache);
        mSurface = new SXRSurface(width, height, mContextConfiguration);
        // Keeps mWidth, mHeight and any existing scene viewports in step with the surface size.
        mSurface.setSizeChangeListener(new SXRSurfaceSizeChangeListener() {
            @Override
            public void onResize(float width, float height) {
                updateCameraViewport(width, height);
            }
        });
    }

    /**
     * Copies the caller's configuration field by field into a new object, so later edits to the
     * caller's object do not reach this renderer. A null argument leaves all defaults. A field
     * added to SXRContextConfiguration keeps its default here unless it is also copied.
     */
    private void initContextConfiguration(SXRContextConfiguration contextConfiguration) {
        mContextConfiguration = new SXRContextConfiguration();
        if (contextConfiguration != null) {
            mContextConfiguration.mRedSize = contextConfiguration.mRedSize;
            mContextConfiguration.mGreenSize = contextConfiguration.mGreenSize;
            mContextConfiguration.mBlueSize = contextConfiguration.mBlueSize;
            mContextConfiguration.mAlphaSize = contextConfiguration.mAlphaSize;
            mContextConfiguration.mDepthSize = contextConfiguration.mDepthSize;
            mContextConfiguration.mStencilSize = contextConfiguration.mStencilSize;
            mContextConfiguration.mDirtyBoxVisualization = contextConfiguration.mDirtyBoxVisualization;
            mContextConfiguration.mRecreateSurfaceOnSizeChange = contextConfiguration.mRecreateSurfaceOnSizeChange;
            mContextConfiguration.mBackgroundThreadCount = contextConfiguration.mBackgroundThreadCount;
            mContextConfiguration.mVSync = contextConfiguration.mVSync;
            mContextConfiguration.mEnableShaderOptimizer = contextConfiguration.mEnableShaderOptimizer;
            mContextConfiguration.mAntiAliasing = contextConfiguration.mAntiAliasing;
            mContextConfiguration.mShadowSamplerType = contextConfiguration.mShadowSamplerType;
            mContextConfiguration.mSoftShadows = contextConfiguration.mSoftShadows;
            mContextConfiguration.mMaxLightSourceCount = contextConfiguration.mMaxLightSourceCount;
            mContextConfiguration.mMaxShadowMapCount = contextConfiguration.mMaxShadowMapCount;
            mContextConfiguration.mMaxHemiShadowMapCount = contextConfiguration.mMaxHemiShadowMapCount;
            mContextConfiguration.mMaxOmniShadowMapCount = contextConfiguration.mMaxOmniShadowMapCount;
            mContextConfiguration.mSrgbTransform = contextConfiguration.mSrgbTransform;
            mContextConfiguration.mUseShaderCache = contextConfiguration.mUseShaderCache;
            mContextConfiguration.mHDRPipeline = contextConfiguration.mHDRPipeline;
        }
    }

    /**
     * Gets width of the output renderer texture in pixels.
     * 
     * @return Width in pixels.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets height of the output renderer texture in pixels.
     *
     * @return Height in pixels.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Sets fps limit for the surface.
     * 
     * @param value Max number of frames to render per/sec.
     */
    public void setFpsLimit(int value) {
        mSurface.setFpsLimit(value);
    }

    /**
     * Gets fps limit for the surface.
     * 
     * @return Fps limit for the surface
     */
    public int getFpsLimit() {
        return mSurface.getFpsLimit();
    }

    /**
     * Passing the current texture again does nothing. An old texture is detached before the new
     * one is attached. Passing null only detaches.
     */
    private void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (mSurfaceTexture == surfaceTexture)
            return;

        if (mSurfaceTexture != null) {
            mContext.detachFromNativeWindow(mSurface);
        }

        mSurfaceTexture = surfaceTexture;

        if (mSurfaceTexture != null) {
            // Every attach wraps the texture in a new Surface.
            final Surface surface = new Surface(mSurfaceTexture);
            mContext.attachToNativeWindow(mSurface, surface, mContextConfiguration);
            // The size is applied after attaching, using the current mWidth and mHeight.
            mSurface.setSize(mWidth, mHeight);
        }
    }

    /**
     * Suspend the offscreen renderer.
     */
    public void suspend() {
        // Repeated calls do nothing. The surface is suspended before the scenes.
        if (mSurface.isSuspended()) {
            return;
        }
        mSurface.suspend();
        if (m3DScene != null) {
            m3DScene.suspend();
        }
        if (mOverlayScene != null) {
            mOverlayScene.suspend();
        }
    }

    /**
     * Resume the offscreen renderer.
     */
    public void resume() {
        if (!mSurface.isSuspended()) {
            return;
        }
        // Runs in the reverse order of suspend: the scenes resume first, then the surface.
        if (m3DScene != null) {
            m3DScene.resume();
        }
        if (mOverlayScene != null) {
            mOverlayScene.resume();
        }
        mSurface.resume();
    }

    /**
     * Destroy the offscreen renderer.
     */
    public void destroy() {
        // Order matters: rendering is suspended, the texture is detached from the context, and
        // only then is the surface destroyed.
        suspend();
        setSurfaceTexture(null);
        mSurface.destroy();
    }

    /**
     * Gets 3D scene
     *
     * @return Main 3D scene
     */
    public SXR3DScene get3DScene() {
        // Created on first request. Its camera clears color, depth and stencil, and the viewport
        // takes the current mWidth and mHeight.
        if (m3DScene == null) {
            m3DScene = new SXR3DScene(mSurface);
            configCamera(m3DScene.getCamera(), true, true, true);
            m3DScene.updateViewport(mWidth, mHeight);
        }
        return m3DScene;
    }

    /**
     * Gets overlay scene
     *
     * @return Additional overlay scene
     */
    public SXROverlayScene getOverlayScene() {
        if (mOverlayScene == null) {
            mOverlayScene = new SXROverlayScene(mSurface);
            // The overlay camera clears nothing, so it draws on top of what the 3D scene has
            // already drawn.
            configCamera(mOverlayScene.getCamera(), false, false, false);
            mOverlayScene.updateViewport(mWidth, mHeight);
        }
        return mOverlayScene;
    }

    /**
     * Add a collision detector for the offscreen renderer.
     *
     * @param collisionDetector detector to add
     */
    public void addCollisionDetector(SXRCollisionDetector collisionDetector) {
        mSurface.addCollisionDetector(collisionDetector);
    }

    /**
     * Removes a collision detector from the offscreen renderer.
     *
     * @param collisionDetector detector to remove
     */
    public void removeCollisionDetector(SXRCollisionDetector collisionDetector) {
        mSurface.removeCollisionDetector(collisionDetector);
    }

    /**
     * Gets collision detector for the offscreen renderer.
     *
     * @param position position in the detector's array
     * @return collisionDetector
     */
    public SXRCollisionDetector getCollisionDetector(int position) {
        return mSurface.getCollisionDetector(position);
    }

    /**
     * Gets number of collision detector for the offscreen renderer.
     *
     * @return number of detectors
     */
    public int getCollisionDetectorsCount() {
        return mSurface.getCollisionDetectorsCount();
    }

    /**
     * Set whether the whole scene should be re-drawn continuously or not.
     *
     * @param continuous
     *          True to enable continuous rendering, false to disable it.
     * @deprecated please use {@link #setContinuousRendering(SXRContinuousRenderingState)}
     */
    @Deprecated
    public void setContinuousRendering(boolean continuous) {
        mSurface.setUserContinuousRendering(continuous ?
                SXRContinuousRenderingState.Enabled : SXRContinuousRenderingState.Disabled);
    }

    /**
     * Set current state of user continuous rendering.
     *
     * @param renderingState value to set current rendering state.
     */
    public void setContinuousRendering(SXRContinuousRenderingState renderingState) {
        mSurface.setUserContinuousRendering(renderingState);
    }

    /**
     * Returns whether the whole scene is requesting to be re-drawn continuously or not.
     *
     * @return True if continuous, false otherwise
     * @see #setContinuousRendering(boolean)
     * @deprecated please use {@link #getContinuousRendering()}
     */
    @Deprecated
    public boolean isContinuousRendering() {
        return mSurface.getUserContinuousRendering() == SXRContinuousRenderingState.Enabled;
    }

    /**
     * Returns current state of user continuous rendering.
     *
     * @return current state of user continuous rendering.
     *
     * @see #setContinuousRendering(SXRContinuousRenderingState)
     */
    public SXRContinuousRenderingState getContinuousRendering() {
        return mSurface.getUserContinuousRendering();
    }

    /**
     * Returns the sync number of the native renderer.
     *
     * @return native renderer sync number
     */
    public long getSyncCount() {
        return mSurface.getSyncCount();
    }

    /**
     * Returns the sync number of the Java frame rendered.
     *
     * @return frame render sync number
     */
    public long getRenderSyncCount() {
        // Static on SXRSurface, so the value is not specific to this renderer's surface.
        return SXRSurface.getRenderSyncCount();
    }

    /**
     * Register listener to receive events about drawn changes.
     *
     * @param listener view changes listener
     */
    public void addChangesDrawnListener(SXRChangesDrawnListener listener) {
        mSurface.addChangesDrawnListener(listener);
    }

    /**
     * Take a screenshot of the current state of the view into a Bitmap.
     *
     * @param bitmap
     *            The bitmap to place the screenshot into.
     * @param options
     *            {@link SXRScreenshotOptions} describing the desired screenshot
     */
    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options) {
        mSurface.makeScreenShot(bitmap, options, null); // no listener
    }

    /**
     * Take a screenshot of the current state of the view into a
     * {@link Bitmap}.
     *
     * @param bitmap
     *            The bitmap to place the screenshot into.
     * @param options
     *            {@link SXRScreenshotOptions} describing the desired screenshot
     * @param listener
     *            {@link SXRBitmapScreenshotListener} to be called when the
     *            screenshot into bitmap is done.
     */
    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options, SXRBitmapScreenshotListener listener) {
        mSurface.makeScreenShot(bitmap, options, listener);
    }

    /**
     * Take a screenshot of the current state of the view into a
     * {@link SXRTextureBitmap}.
     *
     * @param options
     *            {@link SXRScreenshotOptions} describing the desired screenshot
     * @param listener
     *            {@link SXRTextureScreenshotListener}
     */
    public void makeScreenShot(SXRScreenshotOptions options, SXRTextureScreenshotListener listener) {
        mSurface.makeScreenShot(options, listener);
    }

    /**
     * Take a screenshot of the current state of the view.
     *
     * @param options
     *            {@link SXRScreenshotOptions} describing the desired screenshot
     * @return {@link SXRTextureBitmap} screen shot bitmap
     */
    public SXRTextureBitmap makeScreenShot(SXRScreenshotOptions options) {
        return mSurface.makeScreenShot(options);
    }

    /**
     * Sets listener for continuous screenshots of the output.
     *
     * @param dataFormat Memory representation
     * @param dataType Data type of the pixels
     * @param frameStreamListener Listener for continuous screenshots of the
     *            output
     */
    public void setFrameStreamListener(SXRTexture.DataFormat dataFormat, SXRTexture.DataType dataType, SXRFrameStreamListener frameStreamListener) {
        mSurface.setFrameStreamListener(dataFormat, dataType, frameStreamListener);
    }

    /**
     * Gets listener that receives continuous screenshots of the
     * scene.
     *
     * @return listener for the scene screenshots
     */
    public SXRFrameStreamListener getFrameStreamListener() {
        return mSurface.getFrameStreamListener();
    }

    /**
     * Add a render animation listener.
     *
     * @param listener render animation listener to add
     */
    public void addRenderAnimationListener(SXRRenderAnimationListener listener) {
        mSurface.addAnimationListener(listener, false);
    }

    /**
     * Remove a render animation listener.
     *
     * @param listener
     *            render animation listener to remove
     */
    public void removeRenderAnimationListener(SXRRenderAnimationListener listener) {
        mSurface.removeAnimationListener(listener, false);
    }

    /**
     * Sets the default render target.
     *
     * @param renderTarget default render target
     */
    public void setDefaultRenderTarget(SXRRenderTarget renderTarget) {
        mSurface.setDefaultRenderTarget(renderTarget);
    }

    /**
     * Gets the default render target.
     *
     * @return default render target
     */
    public SXRRenderTarget getDefaultRenderTarget() {
        return mSurface.getDefaultRenderTarget();
    }

    /**
     * Sets the SXR draw frame listener.
     * @param listener SXRDrawFrameListener callback implementation listening for frame drawing.
     */
    public void setDrawFrameListener(SXRDrawFrameListener listener) {
        mSurface.setDrawFrameListener(listener);
    }

    /**
     * Gets current draw frame listener for the offscreen renderer.
     * @return SXRDrawFrameListener implementation
     */
    public SXRDrawFrameListener getDrawFrameListener() {
        return mSurface.getDrawFrameListener();
    }

    /**
     * The size is truncated to int before comparing, e.g. 1079.6 becomes 1079. Changes below one
     * pixel therefore do not update the scenes, which still receive the unrounded floats.
     */
    private void updateCameraViewport(float width, float height) {
        mWidth = (int) width;
        mHeight = (int) height;

        if (mWidth != mCurrentWidth || mHeight != mCurrentHeight) {
            mCurrentWidth = mWidth;
            mCurrentHeight = mHeight;
            if (m3DScene != null) {
                m3DScene.updateViewport(width, height);
            }
            if (mOverlayScene != null) {
                mOverlayScene.updateViewport(width, height);
            }
        }
    }

    /**
     * A null camera is ignored.
     */
    private static void configCamera(SXRNodeCamera camera, boolean colorMask, boolean depthMask, boolean stencilMask) {
        if (camera != null) {
            camera.setClearDepth(depthMask);
            camera.setClearColor(colorMask, -1);
            camera.setClearStencil(stencilMask, -1);
        }
    }
}
