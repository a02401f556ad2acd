/*
 * Builds the explicit Intent that opens the gallery activity named in Constants from the camera
 * thumbnail, filling it from either the camera's latest media record or a given capture item. Each
 * overload picks a data URI and adds a Bundle with the item's date, path and orientation. The
 * Bundle also carries the thumbnail's on-screen rectangle and the display rotation for the opening
 * animation, plus a list of folder hash codes. Either overload returns null when there is nothing
 * to show, so callers must check before starting the activity.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.common.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class GalleryIntentHelper {

    /**
     * Returns null when the context has no latest media, or when the media has no URI of its own
     * and the camera bucket is empty.
     */
    public static Intent getGalleryIntent(CameraContext cameraContext, ImageView thumbnailView) {
        CameraContext.LatestMedia latestMedia = cameraContext.getLatestMedia();
        if (latestMedia == null) {
            Log.w("GalleryIntentHelper", "getGalleryIntent : return because latestMedia is null");
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("from-Camera", true);
        intent.setClassName(Constants.PACKAGE_NAME_GALLERY3D,
                Constants.ACTIVITY_CLASS_NAME_GALLERY3D);
        // Type 0 is handled as an image; any other type is sent as video with orientation 0, since
        // only images carry a rotation here.
        String contentType = (latestMedia.getType() == 0)
                ? "image/*" : "video/*";
        int orientation = (latestMedia.getType() == 0)
                ? latestMedia.getOrientation() : 0;
        // A media URI gives a direct ACTION_VIEW of that one item; otherwise no action is set and
        // the data points at the whole external images collection, which is used only when the
        // camera bucket holds something.
        if (latestMedia.getSecMpUri() != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(latestMedia.getSecMpUri(), contentType);
        } else {
            if (latestMedia.isCameraBucketEmpty()) {
                return null;
            }
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentType);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("date", latestMedia.getDateTime());
        bundle.putString("filepath", latestMedia.getImagePath());
        bundle.putInt("orientation", orientation);

        Rect r = new Rect();
        // Fills r with the thumbnail's visible bounds in screen coordinates, so the gallery can
        // animate from where the thumbnail sits.
        thumbnailView.getGlobalVisibleRect(r);
        bundle.putParcelable("view-rect-animating-from", r);
        bundle.putInt("display-rotation-animating-from", cameraContext.getDisplayRotation());
        String[] paths = {
                Constants.DIRECTORY_CAMERA,
                Constants.DIRECTORY_AR_EMOJI_CAMERA,
                Constants.DIRECTORY_BIXBY_VISION,
                Constants.DIRECTORY_AR_DOODLE,
                Constants.DIRECTORY_DECO_PIC
        };
        // Each entry is the String hash of a lower-cased absolute folder path; Locale.US keeps the
        // lower-casing independent of the device language, so the same path always hashes the
        // same. Five internal-storage folders always go in, and five SD-card ones follow only when
        // the card is mounted, giving 5 or 10 entries.
        ArrayList<Integer> buckets = new ArrayList<>();
        for (String path : paths) {
            String fullPath = StorageUtils.getExternalStoragePath() + "/" + path;
            buckets.add(fullPath.toLowerCase(Locale.US).hashCode());
        }
        if (StorageUtils.isExternalSdStorageMounted()) {
            String SDPath = StorageUtils.getExternalSDStoragePath();
            for (String path : paths) {
                String fullPath = SDPath + "/" + path;
                buckets.add(fullPath.toLowerCase(Locale.US).hashCode());
            }
        }
        bundle.putIntegerArrayList("viewbuckets", buckets);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Gives the same result as the overload above, but date, path, MIME type and orientation come
     * from the capture item, and the current mode is passed as from-Camera-Index. The latest media
     * is consulted only when the item has no media URI, and a null item returns null at once.
     */
    public static Intent getGalleryIntent(CameraContext cameraContext, ImageView thumbnailView,
                                          CaptureViewItem captureViewItem, int currentMode) {
        if (captureViewItem == null) {
            Log.w("GalleryIntentHelper", "getGalleryIntent : return because captureViewItem is null");
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("from-Camera", true);
        intent.putExtra("from-Camera-Index", currentMode);
        intent.setClassName(Constants.PACKAGE_NAME_GALLERY3D,
                Constants.ACTIVITY_CLASS_NAME_GALLERY3D);
        String contentType = captureViewItem.getMimeType();
        // Only items of FileType IMAGE keep their orientation; anything else sends 0.
        int orientation = (captureViewItem.getFileType() == CaptureViewItem.FileType.IMAGE)
                ? captureViewItem.getOrientation() : 0;
        if (captureViewItem.getSecMpUri() != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(captureViewItem.getSecMpUri(), contentType);
        } else {
            CameraContext.LatestMedia latestMedia = cameraContext.getLatestMedia();
            if (latestMedia == null || latestMedia.isCameraBucketEmpty()) {
                return null;
            }
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentType);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("date", captureViewItem.getDateTime());
        bundle.putString("filepath", captureViewItem.getFilePath());
        bundle.putInt("orientation", orientation);

        Rect rect = new Rect();
        thumbnailView.getGlobalVisibleRect(rect);
        bundle.putParcelable("view-rect-animating-from", rect);
        bundle.putInt("display-rotation-animating-from", cameraContext.getDisplayRotation());
        String[] paths = {
                Constants.DIRECTORY_CAMERA,
                Constants.DIRECTORY_AR_EMOJI_CAMERA,
                Constants.DIRECTORY_BIXBY_VISION,
                Constants.DIRECTORY_AR_DOODLE,
                Constants.DIRECTORY_DECO_PIC
        };
        ArrayList<Integer> buckets = new ArrayList<>();
        for (String path : paths) {
            String fullPath = StorageUtils.getExternalStoragePath() + "/" + path;
            buckets.add(fullPath.toLowerCase(Locale.US).hashCode());
        }
        if (StorageUtils.isExternalSdStorageMounted()) {
            String SDPath = StorageUtils.getExternalSDStoragePath();
            for (String path : paths) {
                String fullPath = SDPath + "/" + path;
                buckets.add(fullPath.toLowerCase(Locale.US).hashCode());
            }
        }
        bundle.putIntegerArrayList("viewbuckets", buckets);
        intent.putExtras(bundle);
        return intent;
    }

    private GalleryIntentHelper() {
    }

}
