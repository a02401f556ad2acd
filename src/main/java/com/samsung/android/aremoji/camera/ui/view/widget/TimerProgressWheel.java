/*
 * Draws a ring that empties as progress rises: setProgress stores a fraction of a full turn and
 * redraws, onMeasure fits the arc bounds to the view, and onDraw draws what is left of the ring.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.aremoji.R;

public class TimerProgressWheel extends View {
    private float progress = 0.0f;
    private int strokeColor;
    private RectF arcBounds;
    private Paint paint;
    private float strokeThickness;

    public TimerProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel(context, attrs);
    }

    private void initWheel(Context context, AttributeSet attrs) {
        arcBounds = new RectF();

        // Thickness and color are read by fixed index from the ShutterProgressWheel styleable.
        // They fall back to a dimension resource and to white. recycle runs in finally so the
        // array is released even if a read throws.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShutterProgressWheel);
        try {
            strokeThickness = typedArray.getDimension(
                    3,
                    getResources().getDimension(R.dimen.progress_wheel_shutter_thickness));
            strokeColor = typedArray.getColor(4, Color.WHITE);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeThickness);
        paint.setColor(strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring always ends at 12 o'clock, since start plus sweep is 270 degrees, and its start
        // moves clockwise as progress grows. Example: progress 0.25 gives start 0 and sweep 270;
        // progress 0 draws the full circle from -90, and progress 1 draws nothing.
        canvas.drawArc(arcBounds, (360 * progress - 90) % 360, 360 - 360 * progress, false, paint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Inset by half the stroke on each side because the stroke is centered on the arc. With
        // width 100 and thickness 10, the arc spans 5 to 95.
        arcBounds.set(strokeThickness / 2f, strokeThickness / 2f, width - strokeThickness / 2f, height - strokeThickness / 2f);
    }

    /**
     * The value is used as a fraction of a turn, not as degrees: 0.5 leaves half the ring.
     */
    public void setProgress(final float degree) {
        progress = degree;
        invalidate();
    }
}
