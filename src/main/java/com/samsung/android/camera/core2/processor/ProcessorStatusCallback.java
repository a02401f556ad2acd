/*
 * Single-method callback through which a changed sequence count is reported.
 */
package com.samsung.android.camera.core2.processor;

public interface ProcessorStatusCallback {
    void onPostProcessorSequenceCountChanged(int sequenceCount);
}
