/*
 * Pairs a Surface with an int usage type, NORMAL or DUMMY, as one immutable value whose equality,
 * hash and clone all follow those two fields. Two instances are equal only when their surfaces are
 * equal by Objects.equals and their usage types match, so the class works as a map key or set
 * element.
 */
package com.samsung.android.camera.core2.container;

import android.view.Surface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class SurfaceData implements Cloneable {
    /**
     * Source-retained marker for int values meant to be one of the SURFACE_USAGE_TYPE constants;
     * it has no members and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceUsageType {
    }

    public static final int SURFACE_USAGE_TYPE_NORMAL = 0;      // Surface is real surface
    public static final int SURFACE_USAGE_TYPE_DUMMY = 1;       // Surface is only used as a dummy

    private final Surface mSurface;
    private final @SurfaceUsageType int mSurfaceUsageType;

    public SurfaceData(Surface surface) {
        // Defaults the usage type to SURFACE_USAGE_TYPE_NORMAL.
        this(surface, SURFACE_USAGE_TYPE_NORMAL);
    }

    public SurfaceData(Surface surface, @SurfaceUsageType int surfaceUsageType) {
        mSurface = surface;
        mSurfaceUsageType = surfaceUsageType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof SurfaceData)) return false;

        SurfaceData that = (SurfaceData) o;

        if (!Objects.equals(mSurface, that.getSurface())) return false;

        return mSurfaceUsageType == that.getSurfaceUsageType();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always give equal
        // hashes.
        return Objects.hash(mSurface, mSurfaceUsageType);
    }

    @Override
    public String toString() {
        // Prints the surface's identity hash in hex instead of its own toString, so two distinct
        // Surface objects show different tags.
        return "SurfaceData{"
                + "Surface=" + Integer.toHexString(System.identityHashCode(mSurface))
                + ", usageType=" + mSurfaceUsageType
                + '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so the clone refers to the same Surface object;
        // implementing Cloneable keeps this call from throwing.
        return super.clone();
    }

    public Surface getSurface() {
        return mSurface;
    }

    public @SurfaceUsageType int getSurfaceUsageType() {
        return mSurfaceUsageType;
    }
}
