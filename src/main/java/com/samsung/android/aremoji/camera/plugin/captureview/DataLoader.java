/*
 * Defines a load contract whose cancel and loading-state methods default to no-ops.
 */
package com.samsung.android.aremoji.camera.plugin.captureview;

public interface DataLoader {

    void load();

    default void cancel() {

    }

    default boolean isLoading() {
        return false;
    }
}
