package com.samsung.android.aremoji.camera.interfaces;

import com.samsung.android.aremoji.camera.item.CaptureViewItem;

import java.util.List;

/**
 * @brief Camera capture view data manager interface
 */
public interface CaptureViewManager {

    /**
     * @brief Adds capture media item with {@link CameraContext.LatestMedia}.
     *
     * @param media capture media item
     */
    void addCaptureViewItem(CameraContext.LatestMedia media);

    /**
     * @brief Removes capture view item.
     *
     * @param media capture media item
     * @return <code>true</code> if the media items are removed
     */
    boolean removeCaptureViewItem(CaptureViewItem media);

    /**
     * @brief Index of capture media item.
     *
     * @param media capture media item
     * @return index of media item
     */
    int indexOf(CaptureViewItem media);

    /**
     * @brief Gets count of capture view item.
     *
     * @return count of item
     */
    int getSize();

    /**
     * @brief Gets the number of captured photos.
     *
     * @return the number of captured photos
     */
    int getPhotoSize();

    /**
     * @brief Gets the number of captured videos.
     *
     * @return the number of captured videos
     */
    int getVideoSize();

    /**
     * @brief Gets list of capture view item.
     *
     * @return List of capture view item
     */
    List<CaptureViewItem> getList();

    /**
     * @brief Sets event listener.
     *
     * @param listener capture view event listener
     */
    void setEventListener(EventListener listener);

    /**
     * @brief Updates the recent media contents.
     */
    void updateRecentMediaContents();

    /**
     * @brief Releases the capture view manager.
     */
    void release();

    /**
     * @brief Listener for capture view manager
     */
    public interface EventListener {

        /**
         * @brief Handles capture item added event.
         *
         * @param curCaptureViewItem the cur capture view item
         */
        void onItemAdded(CaptureViewItem curCaptureViewItem);

        /**
         * @brief Handles capture item removed event.
         *
         * @param curCaptureViewItem the cur capture view item
         * @param index              the index
         */
        void onItemRemoved(CaptureViewItem curCaptureViewItem, int index);

        /**
         * @brief Handles capture item size changed event.
         *
         * @param photoCount the photo count
         * @param videoCount the video count
         */
        void onItemSizeChanged(int photoCount, int videoCount);
    }
}
