// Stand-in for the rounded-corner helper of Samsung's AppCompat fork (SeslRoundedCorner), which the
// my-emoji list names under this package: it paints the chosen corners of a view's canvas round by
// covering them with the window background colour.
package util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundedCornerHelper {
    public static final int ROUNDED_CORNER_TOP_LEFT = 1;
    public static final int ROUNDED_CORNER_TOP_RIGHT = 2;
    public static final int ROUNDED_CORNER_BOTTOM_LEFT = 4;
    public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private int corners;

    public RoundedCornerHelper(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        paint.setColor(a.getColor(0, 0xFFFFFFFF));
        a.recycle();
        radius = (int) (26 * context.getResources().getDisplayMetrics().density);
    }

    public void setRoundedCorners(int corners) {
        this.corners = corners;
    }

    public void drawRoundedCorner(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        drawCorner(canvas, ROUNDED_CORNER_TOP_LEFT, bounds.left, bounds.top, 1, 1);
        drawCorner(canvas, ROUNDED_CORNER_TOP_RIGHT, bounds.right, bounds.top, -1, 1);
        drawCorner(canvas, ROUNDED_CORNER_BOTTOM_LEFT, bounds.left, bounds.bottom, 1, -1);
        drawCorner(canvas, ROUNDED_CORNER_BOTTOM_RIGHT, bounds.right, bounds.bottom, -1, -1);
    }

    private void drawCorner(Canvas canvas, int corner, int x, int y, int dx, int dy) {
        if ((corners & corner) == 0) {
            return;
        }
        // The square between the corner point and the arc, less the quarter circle.
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + dx * radius, y);
        RectF oval = new RectF(Math.min(x, x + dx * 2 * radius), Math.min(y, y + dy * 2 * radius),
                Math.max(x, x + dx * 2 * radius), Math.max(y, y + dy * 2 * radius));
        float start = dy > 0 ? 270 : 90;
        float sweep = (dx > 0) == (dy > 0) ? -90 : 90;
        path.arcTo(oval, start, sweep);
        path.close();
        canvas.drawPath(path, paint);
    }
}
