/*
 * Draws a circular countdown: a filled pie wedge from angle 0 to sweepAngle, plus a full outline
 * ring, both in the default text color. onLayout sets the drawing bounds 2 px inside the view.
 * setProgress stores the angle and requests a redraw, and show resets the angle to empty.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.aremoji.R;

public class SubLcdTimerProgress extends View {

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private RectF arcBounds = new RectF();
    private int sweepAngle;

    public SubLcdTimerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Nulls the paints and bounds. After this call, drawing, layout or init would dereference
     * null, so it suits only a view that will not draw again.
     */
    public void clear() {
        arcBounds = null;
        fillPaint = null;
        strokePaint = null;
    }

    public void init() {
        fillPaint.setColor(getResources().getColor(R.color.default_text_color, null));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint.setColor(getResources().getColor(R.color.default_text_color, null));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // useCenter true draws a pie wedge. Angle 0 is at three o'clock and positive angles go
        // clockwise, so 90 fills the lower-right quarter.
        canvas.drawArc(arcBounds,0,sweepAngle, true, fillPaint);
        // Bounds inset 2 px with radius minus 2 keeps the 4 px stroke, centered on the radius,
        // inside the bounds. For width W the outer edge sits at W/2 - 2.
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), (arcBounds.width() / 2f) - 2f, strokePaint);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        arcBounds.set(2, 2, getWidth() - 2, getHeight() - 2);
    }

    public void setProgress(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    public void show() {
        sweepAngle = 0;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }
}
