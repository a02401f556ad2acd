/*
 * Text view that uses a single high-contrast color while the system high-text-contrast setting is
 * on, and its normal color list while it is off. setTextColors must run first to load both colors.
 * After that, every draw schedules a check of the setting, so a change takes effect on a later
 * frame without any listener.
 */
package com.samsung.android.aremoji.home.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighContrastTextView extends TextView {
    private ColorStateList defaultColors;
    /**
     * Set by setTextColors; until defaultColors is set, color updates are skipped.
     */
    private int highContrastColor = -1;
    /**
     * Setting value applied most recently. It is compared with the current value so setTextColor
     * runs only when the setting flips.
     */
    private boolean contrastActive;

    public HighContrastTextView(Context context) {
        super(context);
    }

    public HighContrastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighContrastTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Posting moves the check out of the draw pass. A color change invalidates and redraws the
        // view, which posts one more check; that check finds no change and stops.
        this.post(() -> refreshTextColor());
    }

    public void setTextColors(int colorStateId, int highContrastColorId) {
        defaultColors = getResources().getColorStateList(colorStateId, null);
        highContrastColor = getResources().getColor(highContrastColorId, null);

        // Forced because contrastActive may already match the setting, yet the newly loaded colors
        // still have to be applied.
        updateTextColor(true);
    }

    private static boolean isHighContrastEnabled(Context context) {
        // Reads the secure setting with a default of 0, so only a stored value of 1 counts as
        // enabled.
        return Settings.Secure.getInt(context.getContentResolver(),
                "high_text_contrast_enabled", 0) == 1;
    }

    private void refreshTextColor() {
        updateTextColor(false);
    }

    private void updateTextColor(boolean forceUpdate) {
        if (defaultColors == null) {
            return;
        }

        boolean contrastValue = isHighContrastEnabled(getContext());
        if (!forceUpdate && contrastValue == contrastActive) {
            return;
        }

        contrastActive = contrastValue;
        setTextColor(contrastActive ? ColorStateList.valueOf(highContrastColor) : defaultColors);
    }
}
