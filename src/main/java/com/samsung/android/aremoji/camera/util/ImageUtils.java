/*
 * Static helpers for camera media: decoding bitmaps with a sample size chosen so large images fit
 * a size or pixel budget, and grabbing a first video frame as a thumbnail. They also write encoded
 * picture bytes to a file or content URI, load resource drawables as bitmaps and wrap bitmaps as
 * rounded drawables. The sample-size helpers read only outWidth and outHeight, so callers first
 * decode with inJustDecodeBounds set, as both makeBitmap overloads do. Failures are logged and
 * reported as null or false rather than thrown.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.android.graphics.spr.SemPathRenderingDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import com.samsung.android.compat.SemCompat;

public class ImageUtils {
    public static final String MIME_TYPE_RAW = "image/x-adobe-dng";

    public static final String DB_CLOUD_THUMB_PATH =
            "cloud_thumb_path";
    public static final String DB_DATE_TIME = "datetime";
    public static final String DB_MEDIA_ID = "media_id";
    public static final String DB_GROUP_ID = "group_id";
    public static final String DB_BURST_GROUP_ID = "burst_group_id";
    public static final String DB_BEST_IMAGE = "best_image";
    public static final String DB_SEF_TYPE = "sef_file_type";
    public static final String DB_RECORDING_DURATION = "duration";
    public static final String DB_IS_CLOUD = "is_cloud";
    public static final int PICTURE_GROUP_TYPE_BURST = 1;
    public static final int PICTURE_GROUP_TYPE_SIMILAR_PHOTO = 2;
    public static final int PICTURE_GROUP_TYPE_SINGLE_TAKE_PHOTO = 3;
    public static final String PICTURE_GROUP_TYPE = "group_type";
    public static final String[] DB_SEC_MP_KEY_ARRAY = {
            DB_SEF_TYPE,
            DB_BURST_GROUP_ID,
            PICTURE_GROUP_TYPE
    };
    public static final Uri DB_SEC_MEDIA_URI = Uri.parse("content://secmedia/media");
    public static final Uri DB_MEDIA_URI = Uri.parse("content://media/external/file");
    protected static final String TAG = "ImageUtils";
    public static final String HIGHLIGHT_VIDEO_METADATA_PATH =
            "/data/media/0/DCIM/.metadata/HighLight.meta";
    public static final String HIGHLIGHT_VIDEO_METADATA_FILE_PATH =
            "/data/media/0/DCIM/.metadata";

    /**
     * make simple timestamp string for file name
     */
    public static String createFileName(long time) {
        // Formats the epoch milliseconds in the device's default time zone as yyyyMMdd_HHmmss, a
        // 15-character stem whose only separator is the underscore.
        return DateFormat.format("yyyyMMdd_HHmmss", time).toString();
    }

    /**
     * Returns a downscale factor that respects both limits: lowerBound is the smallest factor that
     * brings w*h down to maxNumOfPixels, and initialSize is the largest factor keeping both sides
     * at least minSideLength. A negative value disables a limit. Example: a 4000x3000 image with
     * minSideLength -1 and maxNumOfPixels 1000000 gives lowerBound ceil(sqrt(12)) = 4 and
     * initialSize 128, and the minSideLength < 0 branch returns 4.
     */
    private static int estimateSampleSize(BitmapFactory.Options options, int minSideLength,
                                          int maxNumOfPixels) {
        int initialSize;
        int roundedSize;
        int w = options.outWidth;
        int h = options.outHeight;
        // The product is taken in double so w*h cannot overflow int.
        int lowerBound = (maxNumOfPixels < 0) ? 1 :
                (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));


        if (minSideLength < 0) {
            initialSize = 128;
        } else {
            initialSize = (int) Math.min(Math.floor((double) w / minSideLength),
                    Math.floor((double) h / minSideLength));
        }
        if (initialSize < lowerBound) {
            // return the larger one when there is no overlapping zone.
            roundedSize = lowerBound;
        } else {
            if (maxNumOfPixels < 0 && minSideLength < 0) {
                roundedSize = 1;
            } else if (minSideLength < 0) {
                roundedSize = lowerBound;
            } else {
                roundedSize = initialSize;
            }
        }
        return roundedSize;
    }

    /**
     * Doubling search for a power-of-two factor that stops at the first factor where half the
     * width and half the height both fit the request. Example: 4000x3000 with a 1000x1000 request
     * gives halves 2000 and 1500, and factor 2 yields 1000 and 750, both within limits. So 2 is
     * returned and decoding gives 2000x1500. Images already within the request return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until half of both height and width fit within
            // the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Rounds the estimate up to a power of two when it is 8 or less, and up to the next multiple
     * of 8 above that: 3 becomes 4, 8 stays 8, 13 becomes 16, 17 becomes 24.
     */
    public static int computeSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = estimateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap makeBitmap(String filePath, int maxSideLength, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the bounds into options, allocating no pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = calculateInSampleSize(options, maxSideLength, maxNumOfPixels);
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Must be cleared, or the second decodeFile would again return no bitmap.
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "makeBitmap failed : got oom exception");
            return null;
        }
    }

    public static Bitmap makeBitmap(byte[] jpeg, int maxPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            // A bounds pass that could not parse the bytes leaves outWidth or outHeight at -1, so
            // null is returned before any pixel decode.
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            // A minSideLength of -1 means only the pixel budget applies, so the factor comes from
            // lowerBound: 12000000 pixels with maxPixels 1000000 gives 4.
            options.inSampleSize = computeSampleSize(
                    options, -1, maxPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    /**
     * Returns the frame nearest the start of the video, sized through SemCompat to width x height,
     * or null when the source cannot be read. Try-with-resources closes the retriever, and that
     * close can throw IOException, hence the catch.
     */
    public static Bitmap getVideoThumbnail(String filePath, int width, int height) {
        Bitmap thumbnail = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(filePath);
            SemCompat.semSetVideoSize(retriever, width, height, false, false);
            thumbnail = retriever.getFrameAtTime(0);
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "getVideoThumbnail failed");
        }
        return thumbnail;
    }

    /**
     * Works like the overload above, but reads from a content URI and keeps the frame's own size.
     */
    public static Bitmap getVideoThumbnail(Context context, Uri uri) {
        Bitmap thumbnail = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            thumbnail = retriever.getFrameAtTime(0);
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "getVideoThumbnail failed");
        }
        return thumbnail;
    }

    public static boolean writeImage(String saveDir, String saveFileName, long dataTaken,
                                     ByteBuffer pictureData) {
        File dir = new File(saveDir);
        // A failure to create the folder is only logged; the open below then fails and the method
        // returns false.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "Failed to create directory");
        }
        File saveFile = new File(saveDir, saveFileName);

        try (FileOutputStream output = new FileOutputStream(saveFile)) {
            // clear() resets position to 0 and limit to capacity, so the whole buffer is written
            // from its start regardless of earlier reads.
            pictureData.clear();
            output.getChannel().write(pictureData);
        } catch (IOException e) {
            Log.e(TAG, "writeImage : failed to write - " + e.getMessage());
            return false;
        }
        // Sets the file's modified time to the capture time; the result of setLastModified is not
        // checked.
        saveFile.setLastModified(dataTaken);
        return true;
    }

    public static String getImageSavingDir(int storageType) {
        // Storage type 1 selects the SD card root; any other value uses the primary external
        // storage path.
        return (storageType == 1)
                ? StorageUtils.getExternalSDStoragePath() + "/DCIM/AR Emoji camera"
                : StorageUtils.getExternalStoragePath() + "/DCIM/AR Emoji camera";
    }

    public static boolean writeImageToUri(ContentResolver resolver, Uri uri,
                                          ByteBuffer pictureData) {
        // Opens the URI for writing; a null descriptor, an open failure or a write failure each
        // return false.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
            if (pfd != null) {
                try (ParcelFileDescriptor.AutoCloseOutputStream output =
                             new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                    // rewind() keeps the limit but moves position to 0, so bytes from 0 up to the
                    // current limit are written.
                    output.getChannel().write((ByteBuffer) pictureData.rewind());
                } catch (IOException e) {
                    Log.e(TAG, "writeImageToUri - IOException: " + e);
                    return false;
                }
            } else {
                Log.e(TAG, "writeImageToUri : file descriptor is null.");
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "writeImageToUri - IOException occur: " + e);
            return false;
        }
        return true;
    }

    public static Resources getResources(Context context, String packageName) {
        try {
            // Returns null when no installed package has that name.
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to obtain resources for " + packageName);
            return null;
        }
    }

    public static Bitmap getBitmap(Context context, int resId) {
        // A SemPathRenderingDrawable is turned into a bitmap through Bitmap.createBitmap from its
        // own bitmap; any other drawable is decoded again straight from the resource id.
        Drawable resIdentifier = context.getResources().getDrawable(resId, null);
        if (resIdentifier instanceof SemPathRenderingDrawable) {
            return Bitmap.createBitmap(
                    ((SemPathRenderingDrawable) resIdentifier).getBitmap());
        } else {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
    }

    public static Bitmap getBitmap(Resources resource, int resId) {
        // Works like the overload above, but takes resources from any package, such as those
        // returned by getResources.
        Drawable resIdentifier = resource.getDrawable(resId, null);
        if (resIdentifier instanceof SemPathRenderingDrawable) {
            return Bitmap.createBitmap(
                    ((SemPathRenderingDrawable) resIdentifier).getBitmap());
        } else {
            return BitmapFactory.decodeResource(resource, resId);
        }
    }

    public static Drawable getCircledBitmapDrawable(Resources resources, Bitmap bitmap) {
        // setCircular crops to a circle whose radius is half the shorter side, and anti-aliasing
        // smooths the edge.
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        roundedDrawable.setCircular(true);
        roundedDrawable.setAntiAlias(true);
        return roundedDrawable;
    }

    public static Drawable getRoundedBitmapDrawable(Resources resources, Bitmap bitmap, float radius) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        roundedDrawable.setCornerRadius(radius);
        roundedDrawable.setAntiAlias(true);
        return roundedDrawable;
    }

    /**
     * rotate the bitmap by the given orientation
     *
     * @param inputBitmap - bitmap for rotate
     * @param orientation - degrees to rotate
     * @return rotated result bitmap
     */
    public static Bitmap rotateImageByOrientation(Bitmap inputBitmap, int orientation) {
        // postRotate turns by the given degrees, and createBitmap fits the result to its new
        // bounds with filtering on, so a 90 or 270 rotation swaps width and height.
        Matrix mat = new Matrix();
        mat.postRotate(orientation);
        return Bitmap.createBitmap(
                inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), mat, true);
    }

    /**
     * Returns true only for RGB_565, ALPHA_8, ARGB_4444 and ARGB_8888; a null config and every
     * other config return false.
     */
    public static boolean isSupportedConfig(Bitmap inputBitmap) {

        Bitmap.Config config = inputBitmap.getConfig();

        if (config == null) {
            return false;
        }

        boolean hasDepth = false;

        switch (config) {
            case RGB_565:
            case ALPHA_8:
            case ARGB_4444:
            case ARGB_8888:
                hasDepth = true;
                break;
        }
        return hasDepth;
    }

    private ImageUtils() {
    }

}
