/*
 * Finds the newest image or video in the device's camera folders through the media provider and
 * caches its metadata so a thumbnail of the last capture can be shown. refresh() clears the cached
 * fields and runs one query whose selection, order and limit come from buildQueryArgs().
 * queryLatestMedia() walks the sorted rows, and readCursorRow() copies each chosen row into the
 * fields, following a burst group until its best shot. The thumbnail methods and getters read only
 * those fields, so they reflect the last refresh(). refresh() and every getter are synchronized on
 * the instance, so a reader never sees a row half copied.
 */
package com.samsung.android.aremoji.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

class LatestMediaContent implements CameraContext.LatestMedia {
    private static final String TAG = "LatestMediaContent";
    /**
     * Columns requested from the provider. readCursorRow() and queryLatestMedia() fetch each one
     * by name with getColumnIndexOrThrow, so dropping a column they read makes the walk throw, and
     * queryLatestMedia() only logs that.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, "is_cloud",
            "cloud_thumb_path", MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.MIME_TYPE, "datetime", MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, "burst_group_id",
            "group_type", "sef_file_type",
            "best_image", "media_id", MediaStore.MediaColumns.DURATION};
    /**
     * Folders, relative to a storage root, whose media counts as a capture. They become bucket ids
     * for the primary volume and, when it is mounted, for the SD card.
     */
    private static final List<String> CAMERA_DIRS = new ArrayList<>(
            Arrays.asList("/DCIM/Camera", "/DCIM/AR Emoji camera", "/DCIM/Bixby Vision", "/DCIM/AR Doodle", "/DCIM/Deco Pic"));
    private static final String storagePath = StorageUtils.getExternalStoragePath();
    /**
     * Absolute folder paths on primary storage, built once at class load. storagePath is declared
     * above, so it is already set when toStoragePath runs here; moved below, it would still be
     * null and every path would begin with "null".
     */
    private static final List<String> cameraDirPaths = CAMERA_DIRS.stream()
            .map(LatestMediaContent::toStoragePath)
            .collect(Collectors.toList());

    /**
     * Cached metadata of the latest item. A mediaId of -1, null strings and zero sizes mean no
     * item was found.
     */
    private long mediaId = -1;
    private String imagePath = null;
    private String mimeType = null;
    private long dateTime = 0;
    private int orientation = -1;
    private int width = 0;
    private int height = 0;
    private int duration = 0;
    private int sefFileType = -1;
    private Uri secMpUri = null;
    private Uri uri = null;
    private int groupType = -1;
    private String burstGroupId = null;
    private ContentResolver resolver;
    private int cloudFlag = -1;


    LatestMediaContent(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Gives the long edge 512 and scales the short edge to the item's aspect ratio, rounded down
     * to even, then orders the two by orientation. For 1000x335 at orientation 0: 512*335/1000 =
     * 171, which is odd, so 170, giving 512x170; at orientation 90 the result is 170x512. A zero
     * dimension falls back to 512x384.
     */
    private Size computeThumbnailSize(int width, int height) {
        if (width == 0 || height == 0) {
            return new Size(512, 384);
        }

        int aspectedHeight = 512 * Math.min(width, height) / Math.max(width, height);

        if (aspectedHeight % 2 != 0) {
            aspectedHeight--;
        }

        return isUprightOrientation() ?
                new Size(512, aspectedHeight) : new Size(aspectedHeight, 512);
    }

    /**
     * Caps only the height, at 1080, and derives the width from the ratio. A 1080x1920 video
     * (ratio 0.5625) becomes 607x1080, and a 1920x1080 one is returned unchanged. A wide video
     * whose height is already 1080 or less keeps its full width.
     */
    private Size computeVideoSize(int width, int height, float aspectRatio) {
        final int maxSize = 1080;

        if (height > maxSize) {
            return new Size((int) (maxSize * aspectRatio), maxSize);
        }

        return new Size(width, height);
    }

    /**
     * After this, a query that finds nothing leaves getType() at 1 and both thumbnail paths
     * returning null.
     */
    private void resetState() {
        mediaId = -1;
        imagePath = null;
        mimeType = null;
        dateTime = 0;
        orientation = -1;
        width = 0;
        height = 0;
        duration = 0;
        secMpUri = null;
        uri = null;
        sefFileType = -1;
    }

    /**
     * A media_id of 0 starts a lookup of _id by file path: in the image table for image/ MIME
     * types, otherwise (a null type included) in the video table. The found id replaces only the
     * local parameter, not the field. If the lookup finds no row or throws, the URI is built with
     * id 0.
     */
    private Uri findMediaUri(long mediaId, String mimeType, String path) {
        if (mediaId == 0) {
            try (Cursor mpCursor = resolver.query(mimeType != null && mimeType.startsWith("image/") ?
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id"}, "_data=?", new String[] {path}, null)) {
                if (mpCursor != null && mpCursor.moveToFirst()) {
                    mediaId = mpCursor.getLong(0);
                    Log.v(TAG, "createMpUri: mediaId=0->" + mediaId);
                    return ContentUris.withAppendedId(ImageUtils.DB_MEDIA_URI, mediaId);
                } else {
                    Log.w(TAG, "createMpUri: mpCursor=nullOrEmpty");
                }
            } catch (Exception e) {
                Log.w(TAG, "createMpUri: Exception " + e.getMessage());
            }
        }

        return ContentUris.withAppendedId(ImageUtils.DB_MEDIA_URI, mediaId);
    }

    private Bitmap getImageThumbnail() {
        // Items with this sef_file_type are decoded from the file path instead of through the
        // provider's thumbnail loader.
        if (sefFileType == 2928) {
            return getPppImageThumbnail();
        }

        // When cloudFlag is 2, secMpUri (built from the row's _id) is used instead of uri (built
        // from media_id).
        Uri target = (cloudFlag == 2) ? secMpUri : uri;

        if (target == null) {
            Log.e(TAG, "getImageThumbnail : uri is NULL");
            return null;
        }

        try {
            Size size = computeThumbnailSize(width, height);
            Bitmap thumbnail = resolver.loadThumbnail(target, size, null);
            String mimeType = getMimeType();

            // Only DNG items get rotation here, and only when the feature flag is off; other MIME
            // types are returned without extra rotation.
            if (needsRotation(mimeType)) {
                thumbnail = ImageUtils.rotateImageByOrientation(thumbnail, orientation);
            }

            return thumbnail;
        } catch (IOException e) {
            Log.e(TAG, "getImageThumbnail IOException");
        } catch (ArithmeticException e) {
            Log.e(TAG, "getImageThumbnail ArithmeticException");
        }

        return null;
    }

    private Bitmap getPppImageThumbnail() {
        if (imagePath == null) {
            Log.e(TAG, "getPppImageThumbnail : mPath is NULL");
            return null;
        }

        // Removes every occurrence of the literal marker from the stored path, then decodes the
        // file through ImageUtils.makeBitmap with 512 and 384 as the size arguments.
        Bitmap orgBitmap = ImageUtils.makeBitmap(imagePath.replace("!@#$%^", ""), 512, 384);
        Bitmap bitmap = orgBitmap;

        // A null bitmap, or one whose config isSupportedConfig rejects, is returned unrotated. Any
        // other is copied to ARGB_8888 and rotated by orientation degrees with filtering.
        if (bitmap != null && ImageUtils.isSupportedConfig(bitmap)) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Selects rows dated no later than now that are not hidden, are of image or video type and lie
     * in a camera bucket. A bucket id is the decimal String.hashCode of the lower-cased absolute
     * folder path, so the same folder under another root, such as the SD card, gets its own id and
     * is listed separately.
     */
    private Bundle buildQueryArgs() {
        long datetime = System.currentTimeMillis();

        String sdCardStorageVolumeFsUuid = null;
        if (StorageUtils.isExternalSdStorageMounted()) {
            sdCardStorageVolumeFsUuid = StorageUtils.getSdCardStorageVolumeFsUuid();
        }

        Bundle bundle = new Bundle();

        String sql = "(datetime <= " + datetime + ")";
        sql += " AND (is_hide != 1 OR is_hide is NULL)";
        sql += " AND media_type IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ", "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        sql += " AND bucket_id IN (";
        // The five fixed folders always give the reduce at least one element, so the IN list is
        // never left empty.
        sql += cameraDirPaths.stream()
                .map(LatestMediaContent::toBucketId)
                .reduce(LatestMediaContent::joinWithComma)
                .orElse("");
        // SD card folders are named /storage/ plus the volume's filesystem UUID plus the relative
        // folder, and are appended after a comma to the same IN list.
        if (StorageUtils.isExternalSdStorageMounted()) {
            String sdItemPath = sdCardStorageVolumeFsUuid;
            sql += ", " + CAMERA_DIRS.stream()
                    .map(itemPath -> buildSdCardPath(sdItemPath, itemPath))
                    .collect(Collectors.toList())
                    .stream()
                    .map(LatestMediaContent::toSdBucketId)
                    .reduce(LatestMediaContent::joinSdBuckets)
                    .orElse("");
        }
        sql += ")";

        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, sql);
        // Newest first, with ties on datetime broken by the larger _id. The raw limit key caps the
        // result at 100 rows.
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetime DESC, _id DESC");
        bundle.putString("android:query-arg-sql-limit", "100");


        Log.v(TAG, "getSqlQueryArgument : datetime "  + datetime);
        return bundle;
    }

    /**
     * Sizes the thumbnail from the stored dimensions, or 512x384 if either is 0. Decoding from the
     * file path comes first; the provider URI is used only when no path was stored.
     */
    private Bitmap getVideoThumbnail() {
        Size size;

        if (width != 0 && height != 0) {
            size = computeVideoSize(width, height, (float) width / height);
        } else {
            size = new Size(512, 384);
        }

        if (imagePath != null) {
            return ImageUtils.getVideoThumbnail(imagePath, size.getWidth(), size.getHeight());
        }

        if (uri == null) {
            Log.e(TAG, "getVideoThumbnail : uri is NULL");
            return null;
        }

        try {
            return resolver.loadThumbnail(uri, size, null);
        } catch (IOException e) {
            Log.e(TAG, "getVideoThumbnail IOException");
        } catch (ArithmeticException e) {
            Log.e(TAG, "getVideoThumbnail ArithmeticException");
        }

        return null;
    }

    /**
     * Decides whether a row overwrites the cached item. Right after a reset, any row with a
     * positive datetime passes because the cached datetime is 0. Later rows, sorted newest first,
     * pass only when they are newer, or when the cached groupType is 1 or 3 and the row has the
     * same burst_group_id.
     */
    private boolean isSameBurst(long dateTime, String burstGroupId) {
        return dateTime > this.dateTime
                || ((this.groupType == 1 || this.groupType == 3)
                && Optional.ofNullable(burstGroupId).equals(Optional.of(this.burstGroupId)));
    }

    private boolean needsRotation(String mimeType) {
        return !Feature.SUPPORT_PRO_RAW_ONLY_PICTURE_FORMAT
                && "image/x-adobe-dng".equals(mimeType);
    }

    /**
     * Walks the rows newest first. Each row that isSameBurst() accepts is cached. The walk stops
     * at the first accepted row whose best_image is 1, or at the first rejected row older than the
     * cached one; rejected rows with the same datetime are skipped. Example with groupType 1: rows
     * (500, A), (500, A, best 1), (400, B) give the first row, then the second replaces it and
     * ends the walk.
     */
    private void queryLatestMedia() {
        try (Cursor cursor = resolver.query(
                ImageUtils.DB_SEC_MEDIA_URI,
                PROJECTION,
                buildQueryArgs(),
                null
        )) {
            // A null or empty cursor returns with the fields as resetState() left them, so callers
            // see no item.
            if (cursor == null) {
                Log.w(TAG, "updateLatestMedia : returned because cursor is null");
                return;
            } else if (cursor.getCount() <= 0) {
                Log.w(TAG, "updateLatestMedia : returned because there is no media content in DB");
                return;
            }

            Log.v(TAG, "updateLatestMedia : cursor.getCount() = " + cursor.getCount());

            int bestImage = -1;
            String burstGroupId;
            cursor.moveToFirst();

            do {
                long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("datetime"));
                burstGroupId = cursor.getString(
                        cursor.getColumnIndexOrThrow("burst_group_id"));

                if (isSameBurst(dateTime, burstGroupId)) {
                    readCursorRow(cursor, dateTime, burstGroupId);

                    bestImage = cursor.getInt(cursor.getColumnIndexOrThrow("best_image"));
                    if (bestImage == 1) {
                        break;
                    }
                } else if (dateTime < this.dateTime) {
                    // To find the best photo, finding the first group to older
                    break;
                }
            } while (cursor.moveToNext());

            Log.d(TAG, "updateLatestMedia : founds image."
                    + " mediaId = " + this.mediaId
                    + ", burstGroupId = " + burstGroupId
                    + ", groupType = " + groupType
                    + ", dateTime = " + this.dateTime
                    + ", bestImage = " + bestImage
                    + ", mimeType = " + getMimeType());
        } catch (RuntimeException e) {
            // A missing column or failing read mid-walk is only logged. Fields copied before the
            // throw keep their values.
            Log.e(TAG, "updateLatestMedia : cursor failed");
        }
    }

    /**
     * mimeType and imagePath are assigned before uri because findMediaUri() reads them to pick the
     * table and path for its fallback lookup.
     */
    private void readCursorRow(Cursor cursor, long dateTime, String burstGroupId) {
        this.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        this.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
        this.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        this.dateTime = dateTime;
        this.orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
        this.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
        this.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
        this.sefFileType = cursor.getInt(
                cursor.getColumnIndexOrThrow("sef_file_type"));
        this.secMpUri = ContentUris.withAppendedId(ImageUtils.DB_SEC_MEDIA_URI, this.mediaId);
        this.uri = findMediaUri(cursor.getLong(cursor.getColumnIndexOrThrow("media_id")),
                this.mimeType, this.imagePath);
        this.cloudFlag = cursor.getInt(cursor.getColumnIndexOrThrow("is_cloud"));
        this.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
        this.burstGroupId = burstGroupId;
        this.groupType = cursor.getInt(
                cursor.getColumnIndexOrThrow("group_type"));
    }

    /**
     * With nothing found, getType() reports 1, and getVideoThumbnail() then returns null because
     * neither a path nor a uri is set.
     */
    @Override
    public synchronized Bitmap getThumbnail() {
        // 0: image, otherwise video
        return getType() == 0 ?
                getImageThumbnail() : getVideoThumbnail();
    }

    @Override
    public synchronized int getType() {
        // Only a found item with an image/ MIME type counts as 0; a missing item or a null type
        // falls to 1.
        if (mediaId != -1 && mimeType != null && mimeType.startsWith("image/")) {
            return 0;
        }

        return 1;
    }

    /**
     * Checks only one camera folder on primary storage, not the whole CAMERA_DIRS list or the SD
     * card. The bucket id is hashed the same way as in buildQueryArgs, and the limit parameter
     * asks for one row. A null cursor counts as empty. It reads none of the cached fields and is
     * not synchronized.
     */
    @Override
    public boolean isCameraBucketEmpty() {
        Uri uri = ImageUtils.DB_SEC_MEDIA_URI.buildUpon()
                .appendQueryParameter("limit", "1").build();
        String[] selection = new String[] {String.valueOf(
                (StorageUtils.getExternalStoragePath() + "/DCIM/AR Emoji camera")
                        .toLowerCase(Locale.US).hashCode())};
        try (Cursor cursor = resolver.query(uri,
                new String[] {"_id"},
                MediaStore.MediaColumns.BUCKET_ID + " = ?",
                selection,
                null)) {

            if (cursor == null) {
                Log.w(TAG, "isCameraBucketEmpty : return because cursor is null");
                return true;
            } else if (cursor.getCount() == 0) {
                Log.w(TAG, "isCameraBucketEmpty : return because the numbers of rows in the cursor is 0");
                return true;
            }

            return false;
        }
    }

    /**
     * Holds the instance lock across reset and query, so the synchronized getters see either the
     * previous item or the finished new one.
     */
    synchronized void refresh() {
        TraceWrapper.traceBegin("UpdateLatestMedia");
        resetState();
        queryLatestMedia();
        TraceWrapper.traceEnd();
    }

    /**
     * 0 and 180 put the 512 long edge in the width; any other value, -1 included, puts it in the
     * height.
     */
    private boolean isUprightOrientation() {
        return orientation == 0 || orientation == 180;
    }

    /**
     * Same formula as toSdBucketId: the decimal String.hashCode of the path lower-cased with
     * Locale.ROOT.
     */
    private static String toBucketId(String path) {
        return String.valueOf(path.toLowerCase(Locale.ROOT).hashCode());
    }

    private static String joinWithComma(String path1, String path2) {
        return path1 + ", " + path2;
    }

    private static String buildSdCardPath(String sdCardStorageVolumeFsUuid, String itemPath) {
        return "/storage/" + sdCardStorageVolumeFsUuid + itemPath;
    }

    private static String toSdBucketId(String path) {
        return String.valueOf(path.toLowerCase(Locale.ROOT).hashCode());
    }

    private static String joinSdBuckets(String sdItemPath1, String sdItemPath2) {
        return sdItemPath1 + ", " + sdItemPath2;
    }

    private static String toStoragePath(String itemPath) {
        return storagePath + itemPath;
    }

    @Override
    public synchronized long getDateTime() {
        return dateTime;
    }

    @Override
    public synchronized int getDuration() {
        return duration;
    }

    @Override
    public synchronized int getHeight() {
        return height;
    }

    @Override
    public synchronized long getId() {
        return mediaId;
    }

    @Override
    public synchronized String getImagePath() {
        return imagePath;
    }

    @Override
    public synchronized String getMimeType() {
        return mimeType;
    }

    @Override
    public synchronized int getOrientation() {
        return orientation;
    }

    @Override
    public synchronized Uri getSecMpUri() {
        return secMpUri;
    }

    @Override
    public synchronized Uri getUri() {
        return uri;
    }

    @Override
    public synchronized int getWidth() {
        return width;
    }
}
