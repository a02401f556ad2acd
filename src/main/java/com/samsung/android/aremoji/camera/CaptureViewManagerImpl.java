/*
 * Keeps an in-memory list of captured images and videos, newest first and capped at 100. It tells
 * an optional listener about each addition and removal, along with the new photo and video counts.
 * addCaptureViewItem builds an item from LatestMedia and skips one the list already contains.
 * updateRecentMediaContents drops items whose files are gone. getList hands out a copy, so callers
 * can iterate while the list changes.
 */
package com.samsung.android.aremoji.camera;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CaptureViewManager;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CaptureViewManagerImpl implements CaptureViewManager {
    private static final String TAG = "CaptureViewManagerImpl";

    /**
     * The head is the newest item; eviction takes from the tail.
     */
    private final LinkedList<CaptureViewItem> captureItems = new LinkedList<>();
    private CaptureViewManager.EventListener listener;

    CaptureViewManagerImpl(List<CaptureViewItem> list) {
        captureItems.addAll(list);
    }

    /**
     * Removes through removeCaptureViewItem so the listener hears about each dropped item.
     */
    private void removeIfMissing(CaptureViewItem item) {
        // if there are no files for a item (There are no items remaining on the device)
        if (!new File(item.getFilePath()).exists()) {
            removeCaptureViewItem(item);
        }
    }

    @Override
    public void addCaptureViewItem(CameraContext.LatestMedia latestMedia) {
        Log.i(TAG, "addCaptureViewItem");
        // A type of 0 gives IMAGE; every other value gives VIDEO.
        CaptureViewItem.FileType type = latestMedia.getType() == 0 ? CaptureViewItem.FileType.IMAGE : CaptureViewItem.FileType.VIDEO;
        CaptureViewItem item =
                new CaptureViewItem(type, latestMedia.getId(), latestMedia.getUri(), latestMedia.getSecMpUri(), latestMedia.getImagePath(),
                                    latestMedia.getWidth(), latestMedia.getHeight(), latestMedia.getOrientation(), latestMedia.getMimeType(),
                                    latestMedia.getDateTime(), latestMedia.getDuration());

        // Duplicates are found through CaptureViewItem equality; a match adds nothing and notifies
        // no one.
        if (captureItems.contains(item)) {
            return;
        }

        CaptureViewItem removed = null;
        // At exactly 100 items the oldest is evicted first. For example, with 100 items the one at
        // index 99 is dropped and reported with index 99, then the new item goes to index 0, so
        // the size stays at 100.
        if (getSize() == 100) {
            removed = captureItems.getLast();
            captureItems.remove(removed);
        }
        captureItems.addFirst(item);

        // The eviction is reported before the addition, and the counts come last, after the list
        // already holds its final contents.
        if (listener != null) {
            if (removed != null) {
                listener.onItemRemoved(removed, 99);
            }
            listener.onItemAdded(item);
            listener.onItemSizeChanged(getPhotoSize(), getVideoSize());
        }
    }

    @Override
    public boolean removeCaptureViewItem(CaptureViewItem item) {
        Log.d(TAG, "removeCaptureViewItem");
        // The index is taken before removal so the listener gets the position the item held.
        int index = this.indexOf(item);

        if (index >= 0) {
            captureItems.remove(item);
            if (listener != null) {
                listener.onItemRemoved(item, index);
                listener.onItemSizeChanged(getPhotoSize(), getVideoSize());
            }
            return true;
        }
        return false;
    }

    @Override
    public void updateRecentMediaContents() {
        Log.d(TAG, "updateRecentMediaContents");
        // Iterates over the copy from getList because removeIfMissing changes captureItems, and
        // changing a LinkedList while iterating it directly would throw
        // ConcurrentModificationException.
        getList().forEach(this::removeIfMissing);
    }

    private static boolean isImageItem(CaptureViewItem item) {
        return item.getFileType() == CaptureViewItem.FileType.IMAGE;
    }

    private static boolean isVideoItem(CaptureViewItem item) {
        return item.getFileType() == CaptureViewItem.FileType.VIDEO;
    }

    @Override
    public List<CaptureViewItem> getList() {
        return new ArrayList<>(captureItems);
    }

    @Override
    public int getPhotoSize() {
        // Counts by scanning the whole list on every call; getVideoSize does the same.
        return (int) captureItems.stream().filter(CaptureViewManagerImpl::isImageItem).count();
    }

    @Override
    public int getSize() {
        return captureItems.size();
    }

    @Override
    public int getVideoSize() {
        return (int) captureItems.stream().filter(CaptureViewManagerImpl::isVideoItem).count();
    }

    @Override
    public int indexOf(CaptureViewItem item) {
        return captureItems.indexOf(item);
    }

    @Override
    public void release() {
        // Empties the list without notifying the listener, and the listener stays registered.
        captureItems.clear();
    }

    @Override
    public void setEventListener(CaptureViewManager.EventListener listener) {
        this.listener = listener;
    }
}
