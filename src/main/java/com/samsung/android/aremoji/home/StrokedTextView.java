package com.samsung.android.aremoji.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.android.aremoji.R;

/**
 * Draws text with an optional outline: a stroke pass in strokeColor beneath the normal fill pass.
 */
public class StrokedTextView extends TextView {

    private boolean stroked;
    private boolean drawingStroke;
    private float strokeWidth;
    private int strokeColor;

    /**
     * Without attributes the outline stays off until setStroke(true).
     */
    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextView);
        // Indices follow the attribute order of R.styleable.StrokedTextView.
        stroked = array.getBoolean(0, false);
        strokeWidth = array.getFloat(2, 0.0f);
        strokeColor = array.getColor(1, 0);
        array.recycle();
    }

    /**
     * These setters do not redraw; the change shows on the next draw.
     */
    public void setStroke(boolean stroked) {
        this.stroked = stroked;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw calls invalidate. Ignoring that during the stroke pass keeps
        // each draw from scheduling another.
        if (drawingStroke) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroked) {
            drawingStroke = true;
            // The original colours are saved so the fill pass draws in them after the stroke
            // colour.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
