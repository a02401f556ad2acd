// Stand-in for the SXR renderer's directional light.
package com.samsung.android.sxr;

public class SXRNodeDirectionalLight extends SXRNodeDirectLight {
}
