// Stand-in for the SXR renderer's value interpolator holder.
package com.samsung.android.sxr;

class SXRValueInterpolatorHolder {
}
