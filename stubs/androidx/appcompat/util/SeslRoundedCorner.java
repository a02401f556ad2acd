// Stand-in for SeslRoundedCorner of Samsung's AppCompat fork: draws rounded corners over a
// view's content by filling the area outside each chosen corner's arc with the window
// background colour.
package androidx.appcompat.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SeslRoundedCorner {
    public static final int ROUNDED_CORNER_TOP_LEFT = 1;
    public static final int ROUNDED_CORNER_TOP_RIGHT = 2;
    public static final int ROUNDED_CORNER_BOTTOM_LEFT = 4;
    public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 8;

    private static final float RADIUS_DP = 26f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private int corners;

    public SeslRoundedCorner(Context context) {
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
    }

    /**
     * Any int is stored here, and bits other than the four corner flags are ignored when drawing;
     * the library class throws IllegalArgumentException for such bits.
     */
    public void setRoundedCorners(int corners) {
        this.corners = corners;
    }

    public void drawRoundedCorner(Canvas canvas) {
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        float d = 2 * radius;
        if ((corners & ROUNDED_CORNER_TOP_LEFT) != 0) {
            drawCorner(canvas, 0, 0, new RectF(0, 0, d, d), 180);
        }
        if ((corners & ROUNDED_CORNER_TOP_RIGHT) != 0) {
            drawCorner(canvas, w, 0, new RectF(w - d, 0, w, d), 270);
        }
        if ((corners & ROUNDED_CORNER_BOTTOM_LEFT) != 0) {
            drawCorner(canvas, 0, h, new RectF(0, h - d, d, h), 90);
        }
        if ((corners & ROUNDED_CORNER_BOTTOM_RIGHT) != 0) {
            drawCorner(canvas, w, h, new RectF(w - d, h - d, w, h), 0);
        }
    }

    /** Fills the area between the corner point and the quarter arc of the box. */
    private void drawCorner(Canvas canvas, float cornerX, float cornerY, RectF arcBox, float startAngle) {
        path.reset();
        path.moveTo(cornerX, cornerY);
        path.arcTo(arcBox, startAngle, 90, false);
        path.close();
        canvas.drawPath(path, paint);
    }
}
