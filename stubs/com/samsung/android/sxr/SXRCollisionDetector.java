// Stand-in for the SXR renderer's collision detector (registered on a surface; no collisions are computed).
package com.samsung.android.sxr;

public class SXRCollisionDetector {
}
