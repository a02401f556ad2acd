/*
 * Computes where the camera preview view sits on screen and applies that placement.
 * calculatePreviewLayoutRect turns a preview ratio, the window size, orientation, the hidden-notch
 * setting and the flex or capture-and-view state into a rectangle. updatePreviewLayout and
 * changePreviewSurfaceSize write such a rectangle into the view's FrameLayout size and margins,
 * either at once or frame by frame through a ValueAnimator. Layout-changed listeners are told
 * through one shared Runnable posted on the main handler, so several changes in a row give one
 * callback. Transition listeners get START, TRANSIT and END with copied rects, and
 * getPreviewDisplayMatrix maps engine coordinates onto the laid-out preview.
 */
package com.samsung.android.aremoji.camera.provider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.common.DimensionWrapper;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.camera.feature.Feature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All work here reads and writes previewView and posts to the main handler, so calls are expected
 * on the UI thread.
 */
public class PreviewLayoutManagerImpl implements PreviewLayoutManager{
    private static final String TAG = "PreviewLayoutManagerImpl";

    private final CameraContext cameraContext;
    private final Engine engine;
    /**
     * The single view whose layout params this class rewrites; its laid-out bounds also serve as
     * the current preview rect.
     */
    private final View previewView;
    /**
     * Latest transition animator, null until the first animated update; each animated update
     * cancels a running one before replacing it.
     */
    private ValueAnimator valueAnimator;

    // Registered listeners to get notified on preview layout changed.
    private final List<PreviewLayoutChangedListener> previewLayoutChangedListeners =
            new CopyOnWriteArrayList<>();

    // Posts the preview layout changed notification to the registered listeners.
    private final Runnable notifyChangedRunnable = this::notifyPreviewLayoutChanged;

    // Registered listeners to get notified on preview transition state changed.
    private final List<PreviewTransitionStateListener> transitionStateListeners =
            new CopyOnWriteArrayList<>();

    // next preview rectangle to be set.
    private Rect nextPreviewLayoutRect;

    /**
     * Only stores the collaborators; no layout is applied and no listener is registered until the
     * update methods are called.
     */
    public PreviewLayoutManagerImpl(CameraContext cameraContext, Engine engine, View previewView) {
        this.cameraContext = cameraContext;
        this.engine = engine;
        this.previewView = previewView;
    }

    /**
     * calculate preview layout rectangle
     *
     * @param previewRatio  : current preview ratio
     * @return  : preview layout rectangle
     */
    @Override
    public Rect calculatePreviewLayoutRect(int previewRatio) {
        // Dimensions come from the application context's resources, so they follow the app
        // configuration rather than any activity theme override.
        final Context context = cameraContext.getActivity().getApplicationContext();
        final Resources resources = context.getResources();

        int windowWidth = ScreenUtil.getScreenWidthPixels(context);
        int windowHeight = ScreenUtil.getScreenHeightPixels(context);
        int previewTopMargin;
        int previewLeftMargin = 0;
        // Kept as 1 or 0 and true only for a landscape device that also uses tablet UX; the flex
        // branches below test ScreenUtil.isDeviceLandscape on its own, so a landscape phone takes
        // the portrait fitting path yet the landscape flex margins.
        int isLandscape = ScreenUtil.isDeviceLandscape(context) && ScreenUtil
                .isTabletUXSupported(context) ? 1 : 0;
        // When the notch area is hidden, the status bar height is taken off the window. Which side
        // loses it depends on whether the front lens orientation feature equals 2 on a tablet, and
        // on isLandscape.
        if (cameraContext.isHideCameraNotch()) {
            if (Feature.DEVICE_TABLET && Feature.FRONT_CAMERA_LENS_ORIENTATION == 2) {
                if (isLandscape != 0) {
                    windowHeight -= ScreenUtil.getStatusBarHeight(context);
                } else {
                    windowWidth -= ScreenUtil.getStatusBarHeight(context);
                }
            } else {
                if (isLandscape != 0) {
                    windowWidth -= ScreenUtil.getStatusBarHeight(context);
                } else {
                    windowHeight -= ScreenUtil.getStatusBarHeight(context);
                }
            }
        }
        int flexState = cameraContext.getFlexStateManager().getFlexState();
        boolean isViewfinderMode = flexState != CameraFlexStateManager.NONE;
        // Precedent flex mode means any flex state on a device without capture-and-view flex UI;
        // capture-and-view mode needs that UI, a flex state and a create mode other than
        // CREATE_MODE_ON, so the two never both hold.
        boolean isPrecedentFlexMode = !Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW &&
                flexState != CameraFlexStateManager.NONE;
        int createMode = cameraContext.getCameraSettings().getCreateMode();
        boolean isCaptureAndViewFinderMode = createMode != CameraSettings.CREATE_MODE_ON
                && Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW && flexState != CameraFlexStateManager.NONE;

        // calculateRatio runs before the switch, so an unsupported ratio already throws there and
        // the default case below is reached only if the two switches drift apart.
        double screenRatio = calculateRatio(context, previewRatio);
        Size size;
        switch (previewRatio) {
            case CameraSettings.PREVIEW_RATIO_FULL: // full
                // Full ratio starts flush with the top; only capture-and-view mode adds a left
                // margin in landscape flex mode or a top margin otherwise.
                previewTopMargin = 0;
                if (isCaptureAndViewFinderMode) {
                    if (ScreenUtil.isDeviceLandscape(context)) {
                        if (flexState == CameraFlexStateManager.FLEX_MODE) {
                            previewLeftMargin = (int) resources.getDimension(R.dimen
                                    .flex_mode_full_preview_left_margin_landscape);
                        } else if (flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                            previewTopMargin = (int) resources.getDimension(R.dimen
                                    .flex_mode_capture_view_full_preview_top_margin_landscape);
                        }
                    } else {
                        previewTopMargin = (int) resources.getDimension(R.dimen
                                .flex_mode_capture_view_full_preview_top_margin);
                    }
                }
                break;
            case CameraSettings.PREVIEW_RATIO_SQUARE: // 1:1
                // On a tablet-UX landscape device the action bar, quick settings and extra margin
                // move to the left edge instead of the top.
                if (isLandscape != 0) {
                    previewLeftMargin = (int) resources.getDimension(R.dimen.actionbar_height)
                            + (int) resources.getDimension(R.dimen.quick_settings_height)
                            + DimensionWrapper.getPreviewAdditionalTopMargin(context, previewRatio);
                    previewTopMargin = 0;
                } else {
                    previewTopMargin = (int) resources.getDimension(R.dimen.actionbar_height);
                    // In precedent flex mode the square preview keeps only the action bar height
                    // above it.
                    if (!isPrecedentFlexMode) {
                        previewTopMargin += (int) resources.getDimension(R.dimen.quick_settings_height);
                        previewTopMargin += DimensionWrapper
                                .getPreviewAdditionalTopMargin(context, previewRatio);
                    }
                }

                if (isCaptureAndViewFinderMode) {
                    if (ScreenUtil.isDeviceLandscape(context)) {
                        if (flexState == CameraFlexStateManager.FLEX_MODE) {
                            previewLeftMargin += (int) resources.getDimension(R.dimen
                                    .flex_mode_1_1_preview_left_margin_landscape);
                        } else if (flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                            // Landscape capture-view replaces the top margin outright, while the
                            // other flex branches add to the margin built above.
                            previewTopMargin = (int) resources.getDimension(R.dimen
                                    .flex_mode_capture_view_1_1_preview_top_margin_landscape);
                        }
                    } else {
                        previewTopMargin += (int) resources.getDimension(R.dimen
                                .flex_mode_capture_view_1_1_preview_top_margin);
                    }
                }
                break;
            case CameraSettings.PREVIEW_RATIO_WIDE: // 16:9
                if (isLandscape != 0) {
                    previewLeftMargin = (int) resources.getDimension(R.dimen.preview_base_top_margin)
                            + DimensionWrapper.getPreviewAdditionalTopMargin(context, previewRatio);
                    previewTopMargin = 0;
                } else if (isPrecedentFlexMode) {
                    previewTopMargin = 0;
                } else {
                    previewTopMargin = (int) resources.getDimension(R.dimen.preview_base_top_margin)
                            + DimensionWrapper.getPreviewAdditionalTopMargin(context, previewRatio);
                }

                if (isCaptureAndViewFinderMode) {
                    if (ScreenUtil.isDeviceLandscape(context)) {
                        if (flexState == CameraFlexStateManager.FLEX_MODE) {
                            previewLeftMargin += (int) resources.getDimension(R.dimen
                                    .flex_mode_16_9_preview_left_margin_landscape);
                        } else if (flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                            previewTopMargin = (int) resources.getDimension(R.dimen
                                    .flex_mode_capture_view_16_9_preview_top_margin_landscape);
                        }
                    } else {
                        previewTopMargin += (int) resources.getDimension(R.dimen
                                .flex_mode_capture_view_16_9_preview_top_margin);
                    }
                }
                break;
            case CameraSettings.PREVIEW_RATIO_NORMAL: // 4:3
                if (isLandscape != 0) {
                    previewLeftMargin = (int) resources.getDimension(R.dimen.preview_base_top_margin)
                            + DimensionWrapper.getPreviewAdditionalTopMargin(context, previewRatio);
                    previewTopMargin = 0;
                } else if (!isPrecedentFlexMode
                        && (createMode != CameraSettings.CREATE_MODE_ON || !ScreenUtil.is16by9PhoneUX(context))) {
                    previewTopMargin = (int) resources.getDimension(R.dimen.preview_base_top_margin)
                            + DimensionWrapper.getPreviewAdditionalTopMargin(context, previewRatio);
                } else {
                    previewTopMargin = 0;
                }

                if (isCaptureAndViewFinderMode) {
                    if (ScreenUtil.isDeviceLandscape(context)) {
                        if (flexState == CameraFlexStateManager.FLEX_MODE) {
                            previewLeftMargin += (int) resources.getDimension(R.dimen
                                    .flex_mode_4_3_preview_left_margin_landscape);
                        } else if (flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                            previewTopMargin = (int) resources.getDimension(R.dimen
                                    .flex_mode_capture_view_4_3_preview_top_margin_landscape);
                        }
                    } else {
                        previewTopMargin += (int) resources.getDimension(R.dimen
                                .flex_mode_capture_view_4_3_preview_top_margin);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Not supported preview ratio : " + previewRatio);
        }

        // Shrinks the window to the area the preview may use: in landscape capture-view the fixed
        // left area width is removed, in other landscape flex states the height is halved, and in
        // portrait the width is halved for one side of the split.
        if (isCaptureAndViewFinderMode && isViewfinderMode && ScreenUtil
                .isDeviceLandscape(context)) {
            if (flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                int leftWidth = resources.getDimensionPixelSize(
                        R.dimen.capture_and_view_mode_left_area_width);
                windowWidth -= leftWidth;
            } else {
                windowHeight /= 2;
            }
        } else if (isCaptureAndViewFinderMode && isViewfinderMode) {
           windowWidth /= 2;
        }

        // In precedent flex mode the preview uses a fixed maximum height when the notch is hidden,
        // or half the window height otherwise.
        if (isPrecedentFlexMode) {
            if (cameraContext.isHideCameraNotch()) {
                windowHeight = (int) resources.getDimension(R.dimen.table_mode_preview_max_height);
            } else {
                windowHeight /= 2;
            }
        }

        if (isLandscape != 0) {
            // Capture-view on a tablet-UX landscape device fills the reduced width, derives the
            // height from the ratio and pins the left margin to the left area width; the top
            // margin stays as set in the switch.
            if (isCaptureAndViewFinderMode && flexState == CameraFlexStateManager.CAPTURE_VIEW) {
                size = new Size(windowWidth, (int) (windowWidth / screenRatio));
                previewLeftMargin = (int) resources.getDimension(
                        R.dimen.capture_and_view_mode_left_area_width);
            } else {
                // Fits by height first, then clamps to the width left after the left margin.
                // Example: window 2560x1600, 16:9 ratio, left margin 200: 1600 * 1.778 gives 2844,
                // above 2360, so the size becomes 2360x1327 and the top margin (1600 - 1327) / 2 =
                // 136.
                int previewWidth = (int) (windowHeight * screenRatio);
                int screenWidthWithoutLeftArea = windowWidth - previewLeftMargin;
                if (previewWidth > screenWidthWithoutLeftArea) {
                    size = new Size(screenWidthWithoutLeftArea, (int) (screenWidthWithoutLeftArea /
                            screenRatio));
                } else {
                    size = new Size(previewWidth, windowHeight);
                }
                if (previewRatio == CameraSettings.PREVIEW_RATIO_FULL && cameraContext.isHideCameraNotch()) {
                    previewLeftMargin = (windowWidth - size.getWidth()) / 2;
                }
                previewTopMargin = getCenterHorizontalMargin(windowHeight, size.getHeight());
                // Mirrors the left margin for reverse landscape, so space reserved on the left
                // ends up on the right; in the example above it gives 2560 - 200 - 2360 = 0.
                if (ScreenUtil.isReverseLandscape(context)) {
                    previewLeftMargin = windowWidth - previewLeftMargin - size.getWidth();
                }
            }
        } else {
            // Fits by width first, then clamps to the height below the top margin. Example: width
            // 1080, height 2400, 4:3 ratio, top margin 200: 1080 * 4 / 3 = 1440 fits in 2200, so
            // the rect is (0, 200, 1080, 1640).
            int previewHeight = (int) (windowWidth * screenRatio);
            int availableHeight = windowHeight - previewTopMargin;
            if (previewHeight > availableHeight) {
                size = new Size((int) (availableHeight / screenRatio), availableHeight);
            } else {
                size = new Size(windowWidth, previewHeight);
            }
            previewLeftMargin = getCenterHorizontalMargin(windowWidth, size.getWidth());
            // A full preview with a hidden notch is centered vertically, dropping the top margin
            // from the switch.
            if (previewRatio == CameraSettings.PREVIEW_RATIO_FULL && cameraContext.isHideCameraNotch()) {
                previewTopMargin = getCenterHorizontalMargin(windowHeight, size.getHeight());
            }

            // With the width halved above, this shifts the preview into the right half of the
            // screen.
            if (isCaptureAndViewFinderMode && isViewfinderMode) {
                previewLeftMargin += windowWidth;
            }
        }

        Log.d(TAG, "calculatePreviewLayoutRect(normal) - w : " + size.getWidth() + ", h : " +
                size.getHeight() + " , window w : " + windowWidth + ", h : " + windowHeight +
                ", windowRatio=" + Util.getAspectRatio(windowWidth, windowHeight) +
                ", getDisplayRotation=" + cameraContext.getActivity()
                .getWindowManager().getDefaultDisplay().getRotation());
        Log.d(TAG, "calculatePreviewLayoutRect(normal) - x : " + previewLeftMargin
                + ", y : " + previewTopMargin + " w : " + size.getWidth()
                + ", h : " + size.getHeight());
        // Coordinates are relative to the preview's parent, because applyPreviewLayout feeds them
        // into its margins.
        return new Rect(previewLeftMargin, previewTopMargin,
                previewLeftMargin + size.getWidth(), previewTopMargin + size.getHeight());
    }

    /**
     * Returns half of the leftover space and is used for both axes; an odd leftover rounds toward
     * zero, and an item larger than the screen gives a negative margin.
     */
    private static int getCenterHorizontalMargin(int screenWidth, int itemWidth) {
        return (screenWidth - itemWidth) / 2;
    }

    /**
     * The result is height over width in portrait terms, since callers multiply the window width
     * by it. For the full ratio it uses the unreduced physical screen when no full preview size is
     * available, not the window shrunk for the status bar or flex split.
     */
    private static double calculateRatio(Context context, int previewRatio) {
        int windowWidthPhysical = ScreenUtil.getScreenWidthPixels(context);
        int windowHeightPhysical = ScreenUtil.getScreenHeightPixels(context);
        double screenRatio;
        switch (previewRatio) {
            case CameraSettings.PREVIEW_RATIO_FULL:
                Size fullPreviewSize = Util.getFullPreviewSize(context);
                if (fullPreviewSize != null) {
                    screenRatio = Util.getAspectRatio(fullPreviewSize.getWidth(), fullPreviewSize
                            .getHeight());
                } else {
                    screenRatio = Util.getAspectRatio(windowWidthPhysical, windowHeightPhysical);
                }
                break;
            case CameraSettings.PREVIEW_RATIO_NORMAL:
                screenRatio = (double) 4 / 3;
                break;
            case CameraSettings.PREVIEW_RATIO_WIDE:
                screenRatio = (double) 16 / 9;
                break;
            case CameraSettings.PREVIEW_RATIO_SQUARE:
                screenRatio = 1.0;
                break;
            default:
                throw new IllegalArgumentException("Not supported preview ratio : " + previewRatio);
        }
        return screenRatio;
    }

    /**
     * Calls the new listener straight away on the caller's thread, so it learns the current layout
     * without waiting for a change; the copy-on-write list lets listeners register or unregister
     * while a notification is iterating.
     */
    public void registerPreviewLayoutChangedListener(PreviewLayoutChangedListener listener) {
        previewLayoutChangedListeners.add(listener);
        listener.onPreviewLayoutChanged();
    }

    /**
     * Removes one occurrence; a listener added twice stays registered once and is still notified.
     */
    public void unregisterPreviewLayoutChangedListener(PreviewLayoutChangedListener listener) {
        previewLayoutChangedListeners.remove(listener);
    }

    /**
     * change preview view size and the fixed surface size on engine
     * @param rect : preview layout rect
     * @param previewSize : fixed surface size to set on engine.
     */
    public void changePreviewSurfaceSize(Rect rect, Size previewSize) {
        if (isChangePreviewSurfaceSizeRequired(rect, previewSize)) {
            Log.i(TAG, "changePreviewSurfaceSize - fixed preview size : " + previewSize.toString());
            engine.setFixedSurfaceSize(previewSize.getWidth(), previewSize.getHeight());
            // The view is hidden while its params are replaced and shown again afterwards, with
            // the new fixed surface size already set on the engine.
            previewView.setVisibility(View.INVISIBLE);
            applyPreviewLayout(new Rect(
                    rect.left,
                    rect.top,
                    rect.left + rect.width(),
                    rect.top + rect.height()));
            previewView.setVisibility(View.VISIBLE);
            // Removing any pending post before posting again makes several changes in a row reach
            // listeners as one callback on the main thread.
            cameraContext.getMainHandler().removeCallbacks(notifyChangedRunnable);
            cameraContext.getMainHandler().post(notifyChangedRunnable);
            engine.notifyChangePreviewSurfaceSize();
        } else {
            Log.w(TAG, "changePreviewSurfaceSize - ignore this case because preview rect and size are" +
                    " the same with previous one.");
            engine.notifyChangePreviewSurfaceSize();
        }
    }


    /**
     * The cast assumes the preview sits in a FrameLayout and throws ClassCastException otherwise.
     * The left edge goes into the start margin, which a right-to-left layout applies from the
     * right.
     */
    private void applyPreviewLayout(Rect previewRect) {
        Log.d(TAG, "setPreviewLayout : " + previewRect.toString());
        FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams)
                previewView.getLayoutParams();
        relativeParams.width = previewRect.width();
        relativeParams.height = previewRect.height();
        relativeParams.topMargin = previewRect.top;
        relativeParams.setMarginStart(previewRect.left);
        previewView.setLayoutParams(relativeParams);
    }

    /**
     * Runs on the main handler through notifyChangedRunnable, not directly from the methods that
     * change the layout.
     */
    private void notifyPreviewLayoutChanged() {
        Log.v(TAG, "notifyPreviewLayoutChangedEvent : start");
        previewLayoutChangedListeners.forEach(PreviewLayoutChangedListener
                ::onPreviewLayoutChanged);
        Log.v(TAG, "notifyPreviewLayoutChangedEvent : end");
    }

    @Override
    public boolean isChangePreviewSurfaceSizeRequired(Rect previewRect, Size previewSize) {
        boolean isChangeRequired = !(getPreviewLayoutRect().equals(previewRect) &&
                engine.getFixedSurfaceSize().equals(previewSize));
        Log.w(TAG, "isChangePreviewSurfaceSizeRequired : " + isChangeRequired);
        return isChangeRequired;
    }

    @Override
    public Matrix getPreviewDisplayMatrix() {
        // The horizontal offset at the end centers the preview in this screen width instead of
        // using the rect's left edge, and the vertical offset uses the rect's top.
        int windowWidth = ScreenUtil.getScreenWidthPixels(cameraContext.getContext());
        Rect previewTargetRect = getPreviewLayoutRect();
        boolean isMirror = cameraContext.getCameraSettings().getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT;
        int width = previewTargetRect.width();
        int height = previewTargetRect.height();
        Matrix matrix = new Matrix();
        float scaleX = 1f;
        float scaleY = 1f;
        float centerX = width / 2f;
        float centerY = height / 2f;

        // Front camera frames are mirrored by flipping x before the rotation is applied.
        if (isMirror) {
            scaleX = -1f;
        }

        // Each post call applies after the previous one. With no mirror or rotation and a
        // 1080x1440 preview, engine point (1000, 1000) scales to (540, 720), moves to (1080,
        // 1440), then gets the window offset.
        matrix.postScale(scaleX, scaleY);
        //set orientation
        matrix.postRotate(getCameraDisplayOrientation());
        // scale from -1000..1000 coordinates to preview size
        matrix.postScale(centerX / 1000f, centerY / 1000f);
        // move origin to preview center
        matrix.postTranslate(centerX, centerY);
        // offset by preview position in window
        matrix.postTranslate(((windowWidth - width) / 2f), previewTargetRect.top);
        return matrix;
    }

    /**
     * Screen rotation only counts with tablet UX; on other devices it stays 0 and the result
     * depends on facing and sensor orientation alone.
     */
    public int getCameraDisplayOrientation() {
        int cameraFacingType = cameraContext.getCameraSettings().getCameraFacing();
        int screenRotation = 0;
        if (ScreenUtil.isTabletUXSupported(cameraContext.getContext())) {
            screenRotation = Util.getOrientationByDisplayRotation(cameraContext.getDisplayRotation());
        }
        int appliedOrientation;
        // Example with sensor 270 and screen rotation 90: front gives (360 - 0) % 360 = 0, back
        // gives (270 - 90 + 360) % 360 = 180; the outer modulo turns 360 into 0.
        if (cameraFacingType == CameraSettings.CAMERA_FACING_FRONT) {
            appliedOrientation = (360 - ((engine.getCapability().getSensorOrientation() +
                    screenRotation) % 360)) % 360;
        } else {
            appliedOrientation = (engine.getCapability().getSensorOrientation() -
                    screenRotation + 360) % 360;
        }
        return appliedOrientation;
    }

    /**
     * Cancelling the old animator still runs its onAnimationEnd, so an interrupted transition
     * sends its END state and posts its layout-changed notification. The current rect is read
     * from the view's laid-out bounds, which can
     * lag behind the last frame applied.
     */
    public void updatePreviewLayout(boolean useAnimation) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        Rect current = getPreviewLayoutRect();
        // The target follows the ratio now stored in camera settings; the non-animated path posts
        // the layout-changed notice itself, while the animated path leaves it to onAnimationEnd.
        Rect next = calculatePreviewLayoutRect(cameraContext.getCameraSettings().getPreviewRatio());
        if (useAnimation) {
            startPreviewTransitionAnimation(current, next);
        } else {
            applyPreviewLayout(next);
            cameraContext.getMainHandler().removeCallbacks(notifyChangedRunnable);
            cameraContext.getMainHandler().post(notifyChangedRunnable);
        }
    }

    /**
     * Uses the given ratio instead of the stored setting and never animates, though it still
     * cancels a running transition first.
     */
    public void updatePreviewLayout(int previewRatio) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        applyPreviewLayout(calculatePreviewLayoutRect(previewRatio));
        cameraContext.getMainHandler().removeCallbacks(notifyChangedRunnable);
        cameraContext.getMainHandler().post(notifyChangedRunnable);
    }

    private void startPreviewTransitionAnimation(Rect current, Rect next) {
        Log.d(TAG, "startPreviewTransitAnimation");
        // When nothing moves no animator is created, so neither transition listeners nor
        // layout-changed listeners hear anything.
        if (current.equals(next)) {
            Log.d(TAG, "startPreviewTransitAnimation - already same preview layout set");
            return;
        }

        // Copies keep later changes to the caller's rects out of the animation, and the deltas are
        // fixed once so every frame interpolates from the same start.
        final Rect startRect = new Rect(current);
        final Rect endRect = new Rect(next);
        final int offsetLeft = endRect.left - startRect.left;
        final int offsetTop = endRect.top - startRect.top;
        final int offsetWidth = endRect.width() - startRect.width();
        final int offsetHeight = endRect.height() - startRect.height();

        // Duration comes from a resource integer; the interpolator curve is applied to the 0 to 1
        // fraction each frame.
        valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(
                cameraContext.getActivity().getApplicationContext().getResources().getInteger(
                        R.integer.animation_duration_preview_transition));
        valueAnimator.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0f, 1f));
        valueAnimator.addUpdateListener((ValueAnimator animation) ->
                applyTransitionFrame(startRect, offsetLeft, offsetWidth,
                        offsetHeight, offsetTop, endRect, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The START rect is read from the layout params, which by this point may already
                // differ from the laid-out bounds used as the start rect.
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) previewView.getLayoutParams();
                Rect param = new Rect(params.leftMargin, params.topMargin,
                        params.leftMargin + params.width, params.topMargin + params.height);
                transitionStateListeners.forEach(listener ->
                        notifyTransitionStart(param, endRect, listener));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the camera has stopped, neither END nor the layout-changed notice is sent,
                // so listeners keep the last TRANSIT state.
                if (!cameraContext.isRunning()) {
                    Log.w(TAG, "Camera is not running, return.");
                    return;
                }
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) previewView.getLayoutParams();
                Rect param = new Rect(params.leftMargin, params.topMargin,
                        params.leftMargin + params.width, params.topMargin + params.height);
                transitionStateListeners.forEach(listener ->
                        notifyTransitionEnd(param, endRect, listener));
                cameraContext.getMainHandler().removeCallbacks(notifyChangedRunnable);
                cameraContext.getMainHandler().post(notifyChangedRunnable);
            }
        });
        valueAnimator.start();
    }

    private void applyTransitionFrame(Rect startRect, int offsetLeft, int offsetWidth,
                                            int offsetHeight, int offsetTop, Rect endRect,
                                            ValueAnimator animation) {
        // Example: start left 0, end left 100, fraction 0.5 gives left 50. Right and bottom add
        // the interpolated size to the new left and top, and each term is truncated, so only
        // fraction 1 lands exactly on the end rect.
        float value = (float) animation.getAnimatedValue();
        Rect param = new Rect();
        param.left = startRect.left + (int)(offsetLeft * value);
        param.right = param.left + startRect.width() + (int)(offsetWidth * value);
        param.top = startRect.top + (int)(offsetTop * value);
        param.bottom = param.top + startRect.height() + (int)(offsetHeight * value);
        applyPreviewLayout(param);
        transitionStateListeners.forEach(listener -> notifyTransit(param, endRect, listener));
    }

    public void registerPreviewTransitionStateListener(PreviewTransitionStateListener listener) {
        transitionStateListeners.add(listener);
    }

    public void unregisterPreviewTransitionStateListener(PreviewTransitionStateListener listener) {
        transitionStateListeners.remove(listener);
    }

    /**
     * Lets an outside caller drive a transition: the given rect is applied and the state relayed,
     * without touching the animator or the layout-changed listeners.
     */
    public void updatePreviewTransition(TransitionState state, Rect currentRect, Rect nextRect) {
        applyPreviewLayout(currentRect);
        transitionStateListeners.forEach(listener ->
                notifyTransitionState(state, currentRect, nextRect, listener));
    }

    /**
     * Returns a new Rect each time from the laid-out bounds, relative to the parent.
     */
    public Rect getPreviewLayoutRect() {
        return new Rect(previewView.getLeft(), previewView.getTop(), previewView.getRight(),
                previewView.getBottom());
    }

    /**
     * Only this setter and the getter below touch the field; the rect is stored as given, without
     * a copy, and may be null.
     */
    public void setNextPreviewLayoutRect(Rect nextPreviewRect) {
        nextPreviewLayoutRect = nextPreviewRect;
    }

    public Rect getNextPreviewLayoutRect() {
        return nextPreviewLayoutRect;
    }

    /**
     * Each listener gets its own copies, so one listener changing the rects cannot alter what the
     * next one sees or the animator's end rect.
     */
    private static void notifyTransitionStart(Rect currentRect, Rect nextRect,
                                   PreviewTransitionStateListener listener) {
        listener.onPreviewTransitionState(TransitionState.START, new Rect(currentRect),
                new Rect(nextRect));
    }

    private static void notifyTransitionEnd(Rect currentRect, Rect nextRect,
                                            PreviewTransitionStateListener listener) {
        listener.onPreviewTransitionState(TransitionState.END, new Rect(currentRect),
                new Rect(nextRect));
    }

    private static void notifyTransitionState(TransitionState transitionState, Rect currentRect,
                                             Rect nextRect, PreviewTransitionStateListener listener) {
        listener.onPreviewTransitionState(transitionState, new Rect(currentRect),
                new Rect(nextRect));
    }

    /**
     * Sent once per animation frame, after the frame's layout has been applied.
     */
    private static void notifyTransit(Rect currentRect, Rect nextRect,
                                    PreviewTransitionStateListener listener) {
        listener.onPreviewTransitionState(TransitionState.TRANSIT, new Rect(currentRect),
                new Rect(nextRect));
    }
}
