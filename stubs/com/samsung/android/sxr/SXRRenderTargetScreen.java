// Stand-in for the SXR renderer's on-screen render target.
package com.samsung.android.sxr;

public class SXRRenderTargetScreen extends SXRRenderTarget {
}
