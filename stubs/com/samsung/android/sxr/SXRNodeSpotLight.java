// Stand-in for the SXR renderer's spot light.
package com.samsung.android.sxr;

public class SXRNodeSpotLight extends SXRNodeDirectLight {
}
