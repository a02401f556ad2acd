/*
 * Base type for the wallpaper motion contexts. The constructor has each subclass fill its clip
 * lists and start its own state watcher. Callers then ask whether the context is on, read the
 * current clip name, and advance through clipList in a ring.
 */
package com.samsung.android.aremoji.home.wallpaper.motioncontext;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.data.SBCameraSource;

import java.util.ArrayList;
import java.util.List;

public abstract class MotionContext {
    protected Context context;
    protected String TAG = "MotionContext";
    protected List<SBAnimationSource> ANIMATION_CLIPS;
    protected List<SBAnimationSource> JUNIOR_ANIMATION_CLIPS;
    protected List<SBCameraSource> CAMERA_CLIPS;
    protected List<SBCameraSource> JUNIOR_CAMERA_CLIPS;
    protected String[] clipList;
    /**
     * Current position in clipList, starting at the first name; getAnimation reads it and getNext
     * advances it.
     */
    private int index = 0;

    /* package */ MotionContext(Context context) {
        this.context = context;

        // Resources are set before registerReceiver runs. Both calls happen before the subclass's
        // own field initializers and constructor body.
        setAnimationResource();
        registerReceiver();
    }

    public abstract boolean isContextOn();
    public abstract MotionContextType getType();

    public abstract void cleanUp();
    protected abstract void registerReceiver();
    protected abstract void setAnimationResource();

    public String getAnimation() {
        return clipList[index];
    }

    public List<SBAnimationSource> getAnimationClips(boolean isJunior) {
        if (isJunior) {
            return JUNIOR_ANIMATION_CLIPS;
        } else {
            return ANIMATION_CLIPS;
        }
    }

    /**
     * Returns a new list with the Junior camera sources first and then the regular ones, so both
     * sets come back whatever the mode, unlike getAnimationClips.
     */
    public List<SBCameraSource> getCameraClips() {
        List<SBCameraSource> clipList = new ArrayList<>();
        clipList.addAll(JUNIOR_CAMERA_CLIPS);
        clipList.addAll(CAMERA_CLIPS);
        return clipList;
    }

    public void getNext() {
        // Wraps back to zero after the last name, so with two clips the index goes 0, 1, 0.
        index = (index + 1) % clipList.length;
    }
}
