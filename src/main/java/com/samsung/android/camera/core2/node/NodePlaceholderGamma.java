/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.samsung.android.camera.core2.node;

public final class NodePlaceholderGamma {
}
