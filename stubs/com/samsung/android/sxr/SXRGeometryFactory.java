// Stand-in for the SXR renderer's geometry factory: each shape keeps its outline bounds (no vertex data is built).
package com.samsung.android.sxr;

import android.graphics.RectF;

public final class SXRGeometryFactory {
    private SXRGeometryFactory() {
    }

    /**
     * In this stub, every shape becomes this 4-vertex outline with no vertex data. Rounding,
     * quality and latitudes are ignored.
     */
    public static SXRGeometry rect(RectF rect) {
        SXRGeometry g = new SXRGeometry(new float[]{rect.left, rect.top, rect.right, rect.bottom});
        g.mInfo.mVertexCount = 4;
        g.mInfo.mPrimitiveType = SXRGeometry.PrimitiveType.TriangleStrip;
        return g;
    }

    public static SXRGeometry roundRect(RectF rect, float radius, int quality) {
        return rect(rect);
    }

    public static SXRGeometry roundBorder(RectF rect, float width, float height, int radius) {
        return rect(rect);
    }

    public static SXRGeometry circle(SXRVector2f center, float radius, int quality) {
        return rect(new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius));
    }

    public static SXRGeometry sphere(int latitudes, float radius) {
        return rect(new RectF(-radius, -radius, radius, radius));
    }
}
