/*
 * Declares a final class whose body holds no members or state.
 */
package com.samsung.android.camera.core2.container;

public final class ContainerMarkerS2 {
}
