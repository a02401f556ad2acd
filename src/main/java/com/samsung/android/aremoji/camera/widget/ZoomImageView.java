/*
 * An ImageView whose picture can be pinched into a full-window overlay. When a second finger
 * lands, it copies the bitmap into a new ImageView, adds it to the activity's decor view above a
 * backdrop, and hides itself. The copy then follows the two-finger midpoint, while a
 * ScaleGestureDetector scales it between 1x and 5x and darkens the backdrop. When a finger lifts
 * or the gesture is cancelled, the copy animates back to its start position and scale, and
 * resetRunnable removes the overlay and shows this view again. isAnimating blocks new gestures
 * until then. The context must be an Activity and the drawable a BitmapDrawable.
 */
package com.samsung.android.aremoji.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;

import java.util.Optional;

public class ZoomImageView extends ImageView implements View.OnTouchListener {

    /**
     * 0 when idle, 1 after the first finger, 2 once a second finger or a scale gesture begins.
     */
    private int touchMode;
    /**
     * Taken from the measure specs; initImageView may replace viewHeight to match the image's
     * aspect ratio.
     */
    private float viewWidth;
    private float viewHeight;
    private float imageWidth;
    private float imageHeight;
    /**
     * Absolute position of this view when the zoom starts; the overlay starts here and animates
     * back here.
     */
    private Point originPoint;
    private PointF dragPosition;
    /**
     * Finger midpoint at the moment the second finger landed; drag offsets are measured from it.
     */
    private PointF lastMidPoint;
    private boolean isAnimating;

    /**
     * Product of scale factors within one pinch, clamped to 1..5 and reset to 1 when the pinch
     * ends.
     */
    private float zoomScale = 1f;
    private ImageView floatingImage;
    private View backdropView;
    private ViewGroup decorView;
    private ScaleGestureDetector scaleDetector;

    private Context context;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchMode = 0;
        originPoint = new Point();
        dragPosition = new PointF();
        lastMidPoint = new PointF();
        isAnimating = false;

        this.context = context;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // Touches are routed through onTouch.
        setOnTouchListener(this);
    }

    /**
     * Runs at the end of the return animation and from clear(). It removes the backdrop and
     * overlay only if a zoom has set decorView, and backdropView is kept for reuse. It then
     * restores visibility and resets gesture state so the next pinch starts fresh.
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (decorView != null) {
                detachFromDecor(backdropView);
                detachFromDecor(floatingImage);
            }
            setVisibility(View.VISIBLE);
            floatingImage = null;
            dragPosition = new PointF();
            lastMidPoint = new PointF();
            isAnimating = false;
            touchMode = 0;
        }
    };

    /**
     * The overlay returns to originPoint at scale 1 over 400 ms and then triggers resetRunnable,
     * while the backdrop fades out over 100 ms. isAnimating is set only when an overlay exists, so
     * without one nothing blocks further touches.
     */
    private void animateBack() {
        if (floatingImage != null) {
            isAnimating = true;
            floatingImage.animate()
                    .x(originPoint.x)
                    .y(originPoint.y)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(400)
                    .setInterpolator(new PathInterpolator(0.4f, 0.6f, 0, 1))
                    .withEndAction(resetRunnable)
                    .start();
        }
        if (backdropView != null) {
            Animation animation = AnimationUtil.getAlphaAnimation(1.0f, 0.f, 100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    backdropView.setBackgroundResource(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            backdropView.startAnimation(animation);
        }
    }

    /**
     * Together with disallowInterceptAncestors, this climbs the whole parent chain and asks each
     * ancestor not to intercept touches, so scrolling containers cannot take over the pinch.
     */
    private void requestDisallowIntercept(ViewParent viewParent) {
        viewParent.requestDisallowInterceptTouchEvent(true);
        if (viewParent.getParent() != null) {
            disallowInterceptAncestors(viewParent.getParent());
        }
    }

    private void updateBackdropAlpha(float scaleFactor) {
        // Alpha is min(0.75, (scale - 1) / 2) * 255. Scale 1 gives 0 (clear), scale 2 gives 127,
        // and any scale of 2.5 or more caps at 191.
        int color = Color.argb((int) (Math.min(0.75f, (scaleFactor - 1) / 4 * 2) * 255f), 0, 0, 0);
        backdropView.setBackgroundColor(color);
    }

    private void startZoom() {
        // The cast throws ClassCastException unless the context is an Activity.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        floatingImage = new ImageView(context);
        floatingImage.setLayoutParams(new ViewGroup.LayoutParams((int) viewWidth, (int) viewHeight));
        // The cast throws ClassCastException unless the drawable is a BitmapDrawable; the overlay
        // shows the same Bitmap object.
        floatingImage.setImageBitmap(((BitmapDrawable) getDrawable()).getBitmap());
        originPoint = CaptureViewUtil.getViewAbsoluteCords(this);
        floatingImage.setX(originPoint.x);
        floatingImage.setY(originPoint.y);
        if (backdropView == null) {
            backdropView = new View(getContext());
        }
        // Clears any background left from an earlier zoom.
        backdropView.setBackgroundResource(0);
        // The backdrop is added before the image so the image draws on top of it.
        attachToDecor(backdropView);
        attachToDecor(floatingImage);
        disallowInterceptAncestors(getParent());
        // INVISIBLE keeps this view's layout space, so surrounding views do not shift while the
        // copy floats.
        setVisibility(View.INVISIBLE);
    }

    public void initImageView() {
        Drawable drawable = getDrawable();
        // With no drawable or a zero intrinsic size there is no aspect ratio, and viewHeight keeps
        // its measured value.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
        // Keeps the image's aspect ratio at the measured width: width 1080 with a 4000x3000 image
        // gives 810.
        viewHeight = viewWidth * (imageHeight / imageWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero width or height falls back to a square; initImageView may then override the
        // height.
        if (viewWidth == 0f || viewHeight == 0f) {
            viewHeight = viewWidth;
        }
        initImageView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ImageView's own touch handling is run here as well, so click behaviour still sees the
        // events.
        super.onTouchEvent(event);

        // While the overlay returns, or with more than two fingers, events are consumed unhandled;
        // only a cancel releases the parents and starts another return.
        if (isAnimating || event.getPointerCount() > 2) {
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                super.setClickable(false);
                animateBack();
            }
            return true;
        }

        // The detector sees each event before the switch, so onScaleBegin can set touchMode to 2.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                super.setClickable(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                CaptureViewUtil.midPointOfEvent(lastMidPoint, event);
                startZoom();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                super.setClickable(false);
                // In zoom mode touchMode stays 2 until resetRunnable sets it to 0 after the
                // animation.
                if (touchMode == 2) {
                    animateBack();
                } else {
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2 && floatingImage != null) {
                    CaptureViewUtil.midPointOfEvent(dragPosition, event);
                    // The overlay moves by the midpoint's travel from its start: a midpoint going
                    // from (500, 800) to (540, 760) with origin (0, 300) places it at (40, 260).
                    dragPosition.x = (dragPosition.x - lastMidPoint.x) + originPoint.x;
                    dragPosition.y = (dragPosition.y - lastMidPoint.y) + originPoint.y;
                    floatingImage.setX(dragPosition.x);
                    floatingImage.setY(dragPosition.y);
                }
                break;
        }
        // Returning false lets the view's normal touch event handling also receive the event.
        return false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        int density = getResources().getDisplayMetrics().densityDpi;
        Bitmap resizedBitmap = bitmap;
        // Sets the caller's Bitmap object to the screen density, so it is drawn without density
        // scaling.
        resizedBitmap.setDensity(density);
        super.setImageBitmap(resizedBitmap);
        imageWidth = resizedBitmap.getWidth();
        imageHeight = resizedBitmap.getHeight();
    }

    private void disallowInterceptAncestors(ViewParent viewParent) {
        Optional.ofNullable(viewParent).ifPresent(this::requestDisallowIntercept);
    }

    private void attachToDecor(View view) {
        decorView.addView(view);
    }

    private void detachFromDecor(View view) {
        decorView.removeView(view);
    }

    public void clear() {
        // Removes any overlay at once, without the return animation.
        resetRunnable.run();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("ZoomImageView", "ScaleListener - onScaleBegin");
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (floatingImage == null) {
                return false;
            }
            // Scale factors multiply: 1.0 with factors 1.2 then 1.3 gives 1.56. Shrinking below 1
            // stays at 1, and growth stops at 5.
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(1f, Math.min(zoomScale, 5f));
            floatingImage.setScaleX(zoomScale);
            floatingImage.setScaleY(zoomScale);
            updateBackdropAlpha(zoomScale);
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            // The next pinch starts from 1 again.
            zoomScale = 1f;
        }
    }
}
