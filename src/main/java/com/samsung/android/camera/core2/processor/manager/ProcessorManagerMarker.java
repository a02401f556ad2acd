/*
 * Declares an empty final class with no members.
 */
package com.samsung.android.camera.core2.processor.manager;

public final class ProcessorManagerMarker {
}
