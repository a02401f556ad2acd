/*
 * Counter-rotates the main layout on non-tablet UIs so its content keeps a fixed orientation while
 * the display turns. onMeasure() maps the display rotation to a target view rotation. It swaps the
 * width and height specs for landscape sizes and re-centres the view with a translation. It then
 * applies the rotation and notifies the registered listener. On tablet UIs it measures normally
 * and never rotates.
 */
package com.samsung.android.aremoji.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.common.ScreenUtil;

public class MainLayout extends RelativeLayout {
    /**
     * targetRotation is the view rotation wanted for the current display rotation. preDrawDelay
     * caches one frame period in milliseconds and is -1 until first computed.
     */
    private int targetRotation = 0;
    private int preDrawDelay = -1;
    private OrientationEventListener orientationListener;

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isPortraitSpec(int widthMeasureSpec, int heightMeasureSpec) {
        return View.MeasureSpec.getSize(widthMeasureSpec) < View.MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // suppressRotation skips the rotation step while the specs don't match the display
        // rotation, such as portrait specs under ROTATION_90. swapSpecs measures children with the
        // sides exchanged.
        boolean suppressRotation = false;
        boolean swapSpecs = false;

        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_0 :
                targetRotation = 0;

                if (!isPortraitSpec(widthMeasureSpec, heightMeasureSpec)) {
                    suppressRotation = true;
                    swapSpecs = true;
                }
                break;
            case Surface.ROTATION_90 :
                targetRotation = -90;

                if (isPortraitSpec(widthMeasureSpec, heightMeasureSpec)) {
                    suppressRotation = true;
                } else {
                    swapSpecs = true;
                }
                break;
            case Surface.ROTATION_180 :
                targetRotation = 180;
                break;
            case Surface.ROTATION_270 :
                targetRotation = 90;

                if (isPortraitSpec(widthMeasureSpec, heightMeasureSpec)) {
                    suppressRotation = true;
                } else {
                    swapSpecs = true;
                }
                break;
        }

        int translationX = 0;
        int translationY = 0;
        int heightSpec;
        int widthSpec;

        // The translation moves the centre of the swapped box onto the centre of the real one. For
        // a 2400x1080 spec, translationX = (2400-1080)/2 = 660 and translationY = -660, and the
        // view is measured as 1080x2400. RTL locales negate the X shift.
        if (swapSpecs) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            translationX = (width - height) / 2;
            translationY = (height - width) / 2;

            if (ScreenUtil.isLocaleRTL()) {
                translationX *= -1;
            }

            widthSpec = heightMeasureSpec;
            heightSpec = widthMeasureSpec;
        } else {
            heightSpec = heightMeasureSpec;
            widthSpec = widthMeasureSpec;
        }

        // Translation is set on every non-tablet pass, so it drops back to 0 when no swap is
        // needed.
        super.onMeasure(widthSpec, heightSpec);

        setTranslationX(translationX);
        setTranslationY(translationY);

        int rotation = (int) getRotation();

        if (targetRotation != rotation && !suppressRotation) {
            setRotation(targetRotation);

            if (orientationListener != null) {
                // The listener gets the negated target, so a -90 view rotation is reported as 90.
                orientationListener.onOrientationChanged(-1 * targetRotation);
            }

            // A direct flip between 90 and -90 blocks drawing, because onPreDraw returns false,
            // then removes the listener one frame later. At 60 Hz, 1000/60 gives a 16 ms delay.
            if ((targetRotation == 90 && rotation == -90)
                    || (targetRotation == -90 && rotation == 90)) {
                // Skip drawing for about one frame while flipping between the two landscape rotations.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (preDrawDelay < 0) {
                            preDrawDelay = (int) (1000f / getDisplay().getRefreshRate());
                        }

                        postDelayed(() -> unregister(), preDrawDelay);

                        return false;
                    }

                    private void unregister() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                });
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOrientationEventListener(OrientationEventListener listener) {
        orientationListener =  listener;
    }

    interface OrientationEventListener {
        void onOrientationChanged(int newOrientation);
    }
}
