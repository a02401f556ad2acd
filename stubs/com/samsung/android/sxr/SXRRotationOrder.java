// Stand-in for the SXR renderer's Euler rotation order.
package com.samsung.android.sxr;

public enum SXRRotationOrder {
    XYZ, XZY, YXZ, YZX, ZXY, ZYX
}
