/*
 * Builds simple meshes from native geometry. Each public method asks SXRGeometryFactory for one
 * shape. createMeshFromNativeGeometry then puts that shape on a new SXRNodeMesh and wraps the node
 * in a new SBMesh, so every call returns its own node.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import android.graphics.RectF;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBMesh;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRGeometryFactory;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRVector2f;

public class SBMeshFactory {

    public static SBMesh createRect(RectF rect) {
        SXRGeometry plane = SXRGeometryFactory.rect(rect);
        return createMeshFromNativeGeometry(plane);
    }

    public static SBMesh createCircle(float x, float y, float r, int quality) {
        SXRGeometry geo = SXRGeometryFactory.circle(new SXRVector2f(x, y), r, quality);
        return createMeshFromNativeGeometry(geo);
    }

    public static SBMesh createRoundBorder(RectF rect, float width, float height,
                                           int r) {
        SXRGeometry geo = SXRGeometryFactory.roundBorder(rect, width, height, r);
        return createMeshFromNativeGeometry(geo);
    }

    public static SBMesh createRoundRect(RectF rect, float radius, int quality) {
        SXRGeometry geo = SXRGeometryFactory.roundRect(rect, radius, quality);
        return createMeshFromNativeGeometry(geo);
    }

    public static SBMesh createSphere(int latitudes, float radius) {
        SXRGeometry geo = SXRGeometryFactory.sphere(latitudes, radius);
        return createMeshFromNativeGeometry(geo);
    }

    /**
     * This is the last step shared by every factory method: it makes one new node per geometry and
     * sets no material here.
     */
    private static SBMesh createMeshFromNativeGeometry(SXRGeometry geometry) {
        SXRNodeMesh node = new SXRNodeMesh();
        node.setGeometry(geometry);
        return new SBMesh(node);
    }
}
