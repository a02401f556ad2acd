// Stand-in for the SXR renderer's blend modes.
package com.samsung.android.sxr;

public enum SXRBlendMode {
    Normal, Multiply, Overlay
}
