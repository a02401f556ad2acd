/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.samsung.android.camera.core2.processor.work;

public final class PostProcessorWorkMarkerB {
}
