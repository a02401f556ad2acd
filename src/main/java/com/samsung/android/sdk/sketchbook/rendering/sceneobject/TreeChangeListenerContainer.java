/*
 * A process-wide registry of TreeChangedListeners that forwards scene-object added and removed
 * events to every registered listener. Registration, removal and dispatch all lock the same set,
 * and listeners are called while that lock is held. A listener that adds or removes listeners from
 * inside its callback would change the HashSet during iteration and trigger its fail-fast
 * iterator.
 */
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import java.util.HashSet;
import java.util.Set;

public class TreeChangeListenerContainer {

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and dispatch order is
     * unspecified.
     */
    private final Set<TreeChangedListener> listenerSets = new HashSet<>();

    private TreeChangeListenerContainer() {
    }

    public static synchronized TreeChangeListenerContainer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addTreeChangedListener(TreeChangedListener listener) {
        synchronized (listenerSets) {
            listenerSets.add(listener);
        }
    }

    public void removeTreeChangedListener(TreeChangedListener listener) {
        synchronized (listenerSets) {
            listenerSets.remove(listener);
        }
    }

    public void onSceneObjectAdded(SBSceneObject parent, SBSceneObject child) {
        synchronized (listenerSets) {
            for (final TreeChangedListener listener : listenerSets) {
                listener.onSceneObjectAdded(parent, child);
            }
        }
    }

    public void onSceneObjectRemoved(SBSceneObject parent, SBSceneObject child) {
        synchronized (listenerSets) {
            for (final TreeChangedListener listener : listenerSets) {
                listener.onSceneObjectRemoved(parent, child);
            }
        }
    }

    /**
     * The instance is created on first access to this holder, which happens in getInstance.
     */
    private static class InstanceHolder {
        static final TreeChangeListenerContainer INSTANCE = new TreeChangeListenerContainer();
    }
}
