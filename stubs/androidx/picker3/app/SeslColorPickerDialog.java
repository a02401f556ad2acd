// Stand-in for SeslColorPickerDialog of Samsung's AppCompat fork: an AlertDialog offering the
// recently used colours and a row of basic hues as swatches; picking one reports it through
// OnColorSetListener.
package androidx.picker3.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SeslColorPickerDialog extends AlertDialog {
    private static final int[] BASIC_COLORS = {
            Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41};

    public interface OnColorSetListener {
        void onColorSet(int color);
    }

    private final OnColorSetListener listener;

    /**
     * showOpacityBar is ignored here, whereas Samsung's dialog shows an opacity slider when it is
     * true.
     */
    public SeslColorPickerDialog(Context context, OnColorSetListener listener, int currentColor,
            int[] recentlyUsedColors, boolean showOpacityBar) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        if (recentlyUsedColors != null && recentlyUsedColors.length > 0) {
            rows.addView(swatchRow(context, recentlyUsedColors, currentColor, density));
        }
        rows.addView(swatchRow(context, BASIC_COLORS, currentColor, density));
        setView(rows);
    }

    private View swatchRow(Context context, int[] colors, int currentColor, float density) {
        LinearLayout row = new LinearLayout(context);
        int size = Math.round(40 * density);
        int margin = Math.round(6 * density);
        for (int color : colors) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            shape.setStroke(Math.round((color == currentColor ? 3 : 1) * density), Color.GRAY);
            swatch.setBackground(shape);
            // A tap reports the colour and closes the dialog at once. Samsung's dialog instead
            // reports the colour when its confirm button is pressed.
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSet(color);
                }
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        return scroll;
    }
}
