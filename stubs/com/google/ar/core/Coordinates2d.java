// Stand-in for ARCore's 2D coordinate systems.
package com.google.ar.core;

public enum Coordinates2d {
    IMAGE_PIXELS,
    IMAGE_NORMALIZED,
    TEXTURE_PIXELS,
    TEXTURE_NORMALIZED,
    VIEW,
    VIEW_NORMALIZED,
    OPENGL_NORMALIZED_DEVICE_COORDINATES
}
