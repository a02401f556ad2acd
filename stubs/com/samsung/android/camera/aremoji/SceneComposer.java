// Stand-in for the avatar renderer's scene composer (native in the real renderer): keeps the
// entities of the scene in the order they were added.
package com.samsung.android.camera.aremoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The handle stays 0 and both info updates ignore their arguments, unlike the native composer;
 * only the entity list is kept.
 */
public class SceneComposer {
    private final List<Entity> entities = new ArrayList<>();
    private long nativeHandle;

    public void initNativeHandle() {
        nativeHandle = 0;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public synchronized void addEntity(Entity entity) {
        entities.add(entity);
    }

    public synchronized void removeEntity(long uuid) {
        entities.removeIf(entity -> entity.getUUID() == uuid);
    }

    public synchronized void replaceEntity(Entity replaced, Entity newEntity) {
        int index = entities.indexOf(replaced);
        if (index >= 0) {
            entities.set(index, newEntity);
        } else {
            entities.add(newEntity);
        }
    }

    public synchronized void clearEntities() {
        entities.clear();
    }

    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void updateARCoreInfo(DrawContext drawContext, ARCoreInfo arCoreInfo) {
    }

    public void updateHumanInfo(DrawContext drawContext, HumanInfo humanInfo) {
    }

    public synchronized void release() {
        entities.clear();
    }
}
