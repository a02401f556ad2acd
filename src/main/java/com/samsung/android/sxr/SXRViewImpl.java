/*
 * Drives a native-backed SXR rendering context and surface for an Android view, using
 * Choreographer vsync callbacks to pace frames. The constructors copy the caller's configuration
 * and build an SXRContext. The View and parent-based constructors also create the SXRSurface that
 * every surface method dereferences. Window, surface and suspend/resume events switch the frame
 * callback on and off through VSyncOn and VSyncOff. doFrame forwards each vsync to the surface and
 * posts itself again.
 */
package com.samsung.android.sxr;

import android.content.Context;
import android.view.Choreographer;
import android.view.Surface;
import android.view.View;

import java.lang.reflect.Method;

final class SXRViewImpl implements Choreographer.FrameCallback {

  private SXRContext mContext = null;
  private SXRContextConfiguration mContextConfiguration = null;
  /**
   * Stays null when only the Context constructor runs, so surface methods require one of the other
   * two constructors.
   */
  private SXRSurface mSurface = null;

  /**
   * Set by resume() and cleared by suspend(); isSuspended() reports its negation, not
   * mIsSuspended.
   */
  private boolean mSurfaceResumed = false;
  /**
   * True from the moment VSyncOn posts a frame callback until VSyncOff removes it, so repeated
   * VSyncOn calls never post a second callback.
   */
  private boolean mVSyncActivated = false;
  /**
   * Records whether the current suspension came from a user call, so setResumed only lifts it when
   * the resume comes from the same source.
   */
  private boolean mSuspendedByUser = false;
  private boolean mIsSuspended = false;

  private static final String PROPERTY_PREFIX = "sxr.";

  public SXRViewImpl(Context context,SXRContextConfiguration contextConfiguration) {
    // The fields are copied one by one into a fresh object, so reassigning fields on the caller's
    // configuration later doesn't affect this view; with a null argument the defaults of
    // SXRContextConfiguration apply.
    mContextConfiguration = new SXRContextConfiguration();
    if (contextConfiguration != null) {
      mContextConfiguration.mRedSize                       = contextConfiguration.mRedSize;
      mContextConfiguration.mGreenSize                     = contextConfiguration.mGreenSize;
      mContextConfiguration.mBlueSize                      = contextConfiguration.mBlueSize;
      mContextConfiguration.mAlphaSize                     = contextConfiguration.mAlphaSize;
      mContextConfiguration.mDepthSize                     = contextConfiguration.mDepthSize;
      mContextConfiguration.mStencilSize                   = contextConfiguration.mStencilSize;
      mContextConfiguration.mDirtyBoxVisualization         = contextConfiguration.mDirtyBoxVisualization;
      mContextConfiguration.mRecreateSurfaceOnSizeChange   = contextConfiguration.mRecreateSurfaceOnSizeChange;
      mContextConfiguration.mBackgroundThreadCount         = contextConfiguration.mBackgroundThreadCount;
      mContextConfiguration.mVSync                         = contextConfiguration.mVSync;
      mContextConfiguration.mEnableShaderOptimizer         = contextConfiguration.mEnableShaderOptimizer;
      mContextConfiguration.mAntiAliasing                  = contextConfiguration.mAntiAliasing;
      mContextConfiguration.mShadowSamplerType             = contextConfiguration.mShadowSamplerType;
      mContextConfiguration.mSoftShadows                   = contextConfiguration.mSoftShadows;
      mContextConfiguration.mSoftShadowType                = contextConfiguration.mSoftShadowType;
      mContextConfiguration.mMaxLightSourceCount           = contextConfiguration.mMaxLightSourceCount;
      mContextConfiguration.mMaxShadowMapCount             = contextConfiguration.mMaxShadowMapCount;
      mContextConfiguration.mMaxHemiShadowMapCount         = contextConfiguration.mMaxHemiShadowMapCount;
      mContextConfiguration.mMaxOmniShadowMapCount         = contextConfiguration.mMaxOmniShadowMapCount;
      mContextConfiguration.mSrgbTransform                 = contextConfiguration.mSrgbTransform;
      mContextConfiguration.mUseShaderCache                = contextConfiguration.mUseShaderCache;
      mContextConfiguration.mHDRPipeline                   = contextConfiguration.mHDRPipeline;
    }

    getSystemProperties(context);

    // Only mUseShaderCache is used when the context is built; the rest of the configuration
    // reaches the context later through attachToSurface or attachToNativeWindow.
    mContext = new SXRContext(context, mContextConfiguration.mUseShaderCache);
  }

  public SXRViewImpl(View view,SXRContextConfiguration contextConfiguration) {
    this(view.getContext(),contextConfiguration);

    // The surface starts at 1 by 1; surfaceChanged later sets the real size.
    mSurface = new SXRSurface(1.0F,1.0F,mContextConfiguration);
  }

  public SXRViewImpl(SXRViewImpl parent, Context context,int width,int height)
  {
    this(context,parent.mContextConfiguration);

    mSurface = new SXRSurface(width,height,mContextConfiguration);

    // The parent's surface is passed along with the new one, so the parent must have been built
    // with a surface.
    mContext.attachToSurface(mSurface,parent.mSurface,width,height,mContextConfiguration);
  }

  /**
   * Calls a static method reflectively (null receiver) with the key; any exception, including a
   * failed cast of the result to String, becomes null.
   */
  private String propertyCall(Method method,String key) {

    String value = null;
    try {
      value = (String)method.invoke(null, key);
    } catch (Exception e) {
    }

    return value;
  }

  private void getSystemProperties(Context context) {}

  /**
   * Looks up "sxr.<name>.<key>", or "sxr.<name>" when key is empty, and falls back to "sxr.<name>"
   * and then to defaultValue; key must be non-null. For example, name "shadow" with key "count"
   * tries "sxr.shadow.count" first.
   */
  private String getSystemProperty(Method systemPropertyGetMethod,String propertyName,String key,String defaultValue) {

    String fullName = PROPERTY_PREFIX + propertyName;

    if (!key.isEmpty()) {
      fullName += ("." + key);
    }

    // property names are limited to 32 characters
    if (fullName.length() > 32) {
      // Keeps the first 32 characters, so two long keys that share a 32-character start read the
      // same property.
      fullName = fullName.substring(0,32);
    }

    String value = propertyCall(systemPropertyGetMethod,fullName);
    if (value == null || value.isEmpty()) {
      value = propertyCall(systemPropertyGetMethod,PROPERTY_PREFIX + propertyName);
    }

    if (value != null && !value.isEmpty()) {
      return  value;
    }

    return defaultValue;
  }

  /**
   * Returns -1 for a null, empty or unparseable value, 1 for "true" or "on" in any case, and
   * otherwise the parsed integer; "false" and "off" do not parse and so also give -1.
   */
  private int parsePropertyString(String value) {

    int enabled = -1;

    if (value != null && !value.isEmpty()) {
      if (value.compareToIgnoreCase("true") == 0 || value.compareToIgnoreCase("on") == 0) {
        enabled = 1;
      } else {
        try {
          Integer parseValue = Integer.parseInt(value);
          if (parseValue != null) {
            enabled = parseValue.intValue();
          }
        } catch (NumberFormatException e) {
        }
      }
    }

    return enabled;
  }

  /**
   * Unlike the String overload, this always appends '.' and the key, so an empty key gives
   * "sxr.<name>.". The fallback name is tried only on exactly -1; any other negative number, such
   * as "-5", goes straight to defaultValue, and any value 0 or above maps to true unless it is 0.
   */
  private boolean getSystemProperty(Method systemPropertyGetMethod,String propertyName,String key,boolean defaultValue) {

    String fullName = PROPERTY_PREFIX + propertyName + '.' + key;
    // property names are limited to 32 characters
    if (fullName.length() > 32) {
      fullName = fullName.substring(0,32);
    }

    int enabled = parsePropertyString(propertyCall(systemPropertyGetMethod,fullName));
    if (enabled == -1) {
      enabled = parsePropertyString(propertyCall(systemPropertyGetMethod,PROPERTY_PREFIX + propertyName));
    }

    if (enabled < 0) {
      return defaultValue;
    }

    return (enabled != 0);
  }

  private void VSyncOff() {

    if (mContextConfiguration.mVSync) {
      if (mVSyncActivated) {
        Choreographer.getInstance().removeFrameCallback(this);
        mVSyncActivated = false;
      }
    }
  }

  private void VSyncOn() {

    if (mContextConfiguration.mVSync) {
      if (!mVSyncActivated) {
        Choreographer.getInstance().postFrameCallback(this);
        mVSyncActivated = true;
      }
    }
  }

  /**
   * Releases only the surface; mContext and any posted frame callback are left as they are.
   */
  public void destroy() {
    mSurface.destroy();
  }

  public void onAttachedToWindow() {
    VSyncOn();
  }

  public void onDetachedFromWindow() {
    VSyncOff();
  }

  public void suspend() {
    // The suspension is recorded as a user one and vsync stops before the surface is suspended.
    if (mSurfaceResumed) {
      setSuspended(true);
      mSurfaceResumed = false;
      mSurface.suspend();
    }
  }

  public void resume() {
    if (!mSurfaceResumed) {
      // The surface resumes before setResumed restarts vsync, so the first doFrame after a resume
      // sees a resumed surface.
      mSurfaceResumed = true;
      mSurface.resume();
      setResumed(true);
    }
  }

  public final void setSuspended(boolean isUserSuspend) {

    if(!mIsSuspended) {
      mIsSuspended = true;
      mSuspendedByUser = isUserSuspend;
      VSyncOff();
    }
  }

  public final void setResumed(boolean isUserResume) {

    // Clears a suspension only when the resume comes from the same source as the suspend. For
    // example, setSuspended(false) followed by resume() calling setResumed(true) leaves it
    // suspended. A non-user resume while not suspended just makes sure vsync is on.
    if((mSuspendedByUser == isUserResume && mIsSuspended) || (!isUserResume && !mIsSuspended)) {
      mIsSuspended = false;
      VSyncOn();
    }
  }

  public boolean isSuspended() {
    return !mSurfaceResumed;
  }

  public void attachCurrentThread() {
    mContext.attachCurrentThread();
  }

  public void detachCurrentThread() {
    mContext.detachCurrentThread();
  }

  public void setContinuousRendering(SXRContinuousRenderingState continuousRenderingState) {
    mSurface.setUserContinuousRendering(continuousRenderingState);
  }

  public SXRContinuousRenderingState getContinuousRendering() {
    return mSurface.getUserContinuousRendering();
  }

  public boolean surfaceAvailable(Surface nativeWindow) {
    // Attaching does not restart vsync; that comes from onAttachedToWindow or setResumed.
    return mContext.attachToNativeWindow(mSurface,nativeWindow,mContextConfiguration);
  }

  public void surfaceDestroyed() {
    mContext.detachFromNativeWindow(mSurface);
    VSyncOff();
  }

  private void notifySurfaceSizeChange() {

    SXRSurfaceSizeChangeListener listener = mSurface.getSizeChangeListener();
    if (listener != null) {
      listener.onResize(mSurface.getWidth(), mSurface.getHeight());
    }
  }

  public void surfaceChanged(int width,int height) {

    float oldWidth = mSurface.getWidth();
    float oldHeight = mSurface.getHeight();

    mSurface.setSize(width, height);

    // The new size is always stored, but the listener fires only when a dimension changes. Going
    // from the initial 1 by 1 to 1080 by 1920 fires it; setting the same size twice fires only the
    // first time.
    if (((oldWidth - width) != 0) || ((oldHeight - height) != 0)) {
      notifySurfaceSizeChange();
    }
  }

  public SXRSurface getSurface() {
    return mSurface;
  }

  @Override
  public void doFrame(long currentTimeNano) {

    // The chain of frame callbacks ends once the surface's native pointer is 0, but
    // mVSyncActivated stays true, so VSyncOn posts nothing until VSyncOff has cleared the flag.
    if (SXRSurface.getCPtr(mSurface) != 0) {
      mSurface.onVsync(currentTimeNano);
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  public String getVRMode() {
    return "none";
  }
}
