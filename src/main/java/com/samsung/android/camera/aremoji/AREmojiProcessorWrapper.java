/*
 * Picks one of two processor implementations by version code and forwards every call to it. The
 * lifecycle calls (initialize, postRepeatWork, release, snapShot, startProcessing, stopProcessing,
 * takePicture) are synchronized on the wrapper, so they run one at a time. The scene, anchor,
 * input and background calls pass straight through without locking.
 */
package com.samsung.android.camera.aremoji;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;

public class AREmojiProcessorWrapper {
    public static final int VERSION_2 = 4098;
    public static final int VERSION_3 = 4099;

    /**
     * Public, so callers can also reach the processor directly and bypass the wrapper's locking.
     */
    public final Processor mProcessor;

    public AREmojiProcessorWrapper(Context context, Looper looper, int version) {
        // Only VERSION_3 (4099) selects the current processor. VERSION_2 (4098) and any other
        // value select the legacy implementation.
        if (version == VERSION_3) {
            mProcessor = new AREmojiProcessor(context, looper);
        } else {
            mProcessor = new com.samsung.android.camera.aremoji.legacy.AREmojiProcessor(context, looper);
        }
    }

    public synchronized void initialize(AREmojiConfig config) {
        mProcessor.initialize(config);
    }

    /**
     * With the current processor, this waits for the render thread to become ready while holding
     * the wrapper's lock.
     */
    public synchronized void postRepeatWork(Runnable r) {
        mProcessor.postRepeatWork(r);
    }

    public synchronized void release() {
        mProcessor.release();
    }

    public synchronized void snapShot() {
        mProcessor.snapShot();
    }

    public synchronized void startProcessing() {
        mProcessor.startProcessing();
    }

    /**
     * With the current processor, this joins the render thread, so other synchronized wrapper
     * calls wait until teardown completes.
     */
    public synchronized void stopProcessing() {
        mProcessor.stopProcessing();
    }

    public synchronized void takePicture() {
        mProcessor.takePicture();
    }

    public void addAREmoji(Entity entity) {
        mProcessor.addAREmoji(entity);
    }

    public void clearAREmoji() {
        mProcessor.clearAREmoji();
    }

    public void clearAnchor() {
        mProcessor.clearAnchor();
    }

    public int getAnchor(Entity entity) {
        return mProcessor.getAnchor(entity);
    }

    public List<Entity> getEntities() {
        return mProcessor.getEntities();
    }

    public void removeAREmoji(Entity entity) {
        mProcessor.removeAREmoji(entity);
    }

    public void removeAnchor(Entity entity) {
        mProcessor.removeAnchor(entity);
    }

    public void replaceAREmoji(Entity replaced, Entity newEntity) {
        mProcessor.replaceAREmoji(replaced, newEntity);
    }

    public void setAnchor(Entity entity, int anchor) {
        mProcessor.setAnchor(entity, anchor);
    }

    public void setAvatarControlMode(int avatarControlMode) {
        mProcessor.setAvatarControlMode(avatarControlMode);
    }

    public void setBackgroundCamera() {
        mProcessor.setBackgroundCamera();
    }

    public void setBackgroundColor(int color) {
        mProcessor.setBackgroundColor(color);
    }

    public void setBackgroundImage(String inputImageFile) {
        mProcessor.setBackgroundImage(inputImageFile);
    }

    public void setDisplayRotation(int rotation) {
        mProcessor.setDisplayRotation(rotation);
    }

    public void setEffect(String name) {
        mProcessor.setEffect(name);
    }

    public void setEffectIntensity(int value) {
        mProcessor.setEffectIntensity(value);
    }

    public void setHumanInfo(int infoType, byte[] data, int[] position) {
        mProcessor.setHumanInfo(infoType, data, position);
    }

    public boolean setMotionEvent(MotionEvent event) {
        return mProcessor.setMotionEvent(event);
    }

    public void setProfileMode(boolean profileMode) {
        mProcessor.setProfileMode(profileMode);
    }

    public void setRecordingSurface(Surface surface) {
        mProcessor.setRecordingSurface(surface);
    }

    public void setSoundMute(boolean value) {
        mProcessor.setSoundMute(value);
    }

    public void setTouchRegion(Rect touchRegion) {
        mProcessor.setTouchRegion(touchRegion);
    }
}
