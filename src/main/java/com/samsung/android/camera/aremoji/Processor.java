/*
 * Declares the calls an avatar processor takes. They cover a lifecycle of initialize with an
 * AREmojiConfig, start and stop of processing, and release; capture through snapShot, takePicture
 * and a recording surface; and the set of avatar entities, each with an int anchor. Further calls
 * set scene options such as background, effect, rotation and sound, and feed input from human info
 * data and touch events.
 */
package com.samsung.android.camera.aremoji;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;

/**
 * An avatar processor: the multi-avatar one of this package and the legacy one both take the
 * calls that AREmojiProcessorWrapper forwards.
 */
public interface Processor {
    void initialize(AREmojiConfig config);

    void postRepeatWork(Runnable r);

    void release();

    void snapShot();

    void startProcessing();

    void stopProcessing();

    void takePicture();

    void addAREmoji(Entity entity);

    void clearAREmoji();

    void clearAnchor();

    int getAnchor(Entity entity);

    List<Entity> getEntities();

    void removeAREmoji(Entity entity);

    void removeAnchor(Entity entity);

    void replaceAREmoji(Entity replaced, Entity newEntity);

    void setAnchor(Entity entity, int anchor);

    void setAvatarControlMode(int avatarControlMode);

    void setBackgroundCamera();

    void setBackgroundColor(int color);

    void setBackgroundImage(String inputImageFile);

    void setDisplayRotation(int rotation);

    void setEffect(String name);

    void setEffectIntensity(int value);

    void setHumanInfo(int infoType, byte[] data, int[] position);

    boolean setMotionEvent(MotionEvent event);

    void setProfileMode(boolean profileMode);

    void setRecordingSurface(Surface surface);

    void setSoundMute(boolean value);

    void setTouchRegion(Rect touchRegion);
}
