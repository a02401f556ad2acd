// Stand-in for Samsung's motion photo composer service (joins a still picture with the video
// clip around it). Only its info listener is named by the callers.
package com.samsung.android.apex.motionphoto.composer;

public class SemMotionPhotoComposer {
    public interface OnInfoListener {
        void onInfo(int what, int ext1, int ext2, Object data);
    }
}
