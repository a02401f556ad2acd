// Stand-in for the binding to Samsung's motion photo composer service. A device without the
// service composes no motion photo: prepareStore returns a failed request id (-1) and store
// sends nothing.
package com.samsung.android.apex.motionphoto.composer;

import android.os.Bundle;
import android.os.RemoteException;

public class SemMotionPhotoComposerHolder {
    private SemMotionPhotoComposerHolder(String tag) {
    }

    public static SemMotionPhotoComposerHolder bindComposerWithTag(String tag) {
        return new SemMotionPhotoComposerHolder(tag);
    }

    public void setOnInforListener(SemMotionPhotoComposer.OnInfoListener listener) {
    }

    public long prepareStore(int isFront, long normalSaveFlag) throws RemoteException {
        return -1L;
    }

    public void store(Bundle bundle) throws RemoteException {
    }

    public void release() {
    }
}
