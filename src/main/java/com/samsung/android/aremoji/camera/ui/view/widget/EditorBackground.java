/*
 * Custom view that draws one filled, anti-aliased rounded rectangle of the set width and height.
 * The rectangle is centred vertically and pinned to the left edge in RTL and to the right edge
 * otherwise. Width, height and corner radius have getter and setter pairs. Each setter calls
 * invalidate, so changing a value, for example frame by frame, redraws the shape at its new size.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.aremoji.R;

public class EditorBackground extends View {
    private int height;
    private int width;
    /**
     * Defaults to half the editor button size, so a rectangle that tall has semicircular ends.
     */
    private float cornerRadius = getResources().getDimension(R.dimen.emoji_option_panel_editor_button_size) / 2;
    private final Paint paint = new Paint();

    public EditorBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.emoji_option_panel_editor_button_background, null));
        paint.setAntiAlias(true);
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
    }

    public int getBackgroundHeight() {
        return height;
    }

    public void setBackgroundHeight(int height) {
        this.height = height;
        invalidate();
    }

    public int getBackgroundWidth() {
        return width;
    }

    public void setBackgroundWidth(int width) {
        this.width = width;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float cy = h / 2;

        // Both branches inset the shape by 2 px on every side. E.g. view 300x60, width 100, height
        // 40: LTR draws from (202, 12) to (298, 48), while RTL draws from (2, 12) to (98, 48).
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            canvas.drawRoundRect(2, (cy - (height / 2.0f)) + 2,
                    width - 2, (cy + (height / 2.0f)) - 2,
                    cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRoundRect(w - width + 2, (cy - (height / 2.0f)) + 2,
                    w - 2, (cy + (height / 2.0f)) - 2,
                    cornerRadius, cornerRadius, paint);
        }
    }
}
