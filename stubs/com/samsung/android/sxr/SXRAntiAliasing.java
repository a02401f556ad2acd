// Stand-in for the SXR renderer's anti-aliasing modes.
package com.samsung.android.sxr;

public enum SXRAntiAliasing {
    Disabled, MS2X, MS4X
}
