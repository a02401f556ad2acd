// Stand-in for the SXR renderer's default scene camera.
package com.samsung.android.sxr;

class SXRNodeCameraDefault extends SXRNodeCamera {
}
