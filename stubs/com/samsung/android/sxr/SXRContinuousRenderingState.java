// Stand-in for the SXR renderer's continuous-rendering switch.
package com.samsung.android.sxr;

public enum SXRContinuousRenderingState {
    Enabled, Disabled
}
