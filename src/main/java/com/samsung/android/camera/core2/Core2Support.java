/*
 * Declares an empty final class in the core2 package; it has no fields or methods.
 */
package com.samsung.android.camera.core2;

public final class Core2Support {

}
