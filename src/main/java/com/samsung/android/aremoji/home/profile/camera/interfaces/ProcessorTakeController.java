/*
 * Two argument-free commands: take a preview snapshot, or take a picture.
 */
package com.samsung.android.aremoji.home.profile.camera.interfaces;

public interface ProcessorTakeController {
    void takePreviewSnapshot();
    void takePicture();
}
