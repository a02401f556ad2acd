/*
 * Declares a final class with no members in the processor utilities package.
 */
package com.samsung.android.camera.core2.processor.util;

public final class ProcessorUtils {
}
