package com.samsung.android.aremoji.home.profile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageUtils {
    /**
     * Picks a sample ratio from the bounds in options. A negative minSideLength or maxPixels
     * switches that limit off. For example, 4000x3000 with maxPixels 1000000 gives ceil(sqrt(12))
     * = 4.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Use the smallest input sample ratio that can guarantee the area of output <= maxPixels
        int lowerBound = maxPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        // Use the largest input sample ratio that can guarantee each side of the output >= minSideLength
        int upperBound = minSideLength < 0 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor
                        (h / minSideLength));
        if (upperBound < lowerBound) {
            // Prefer to return a sampled dimension larger the specified side
            // than one smaller, to avoid distortion.
            return lowerBound;
        }
        if (maxPixels < 0 && minSideLength < 0) {
            return 1;
        } else if (minSideLength < 0
                ) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxPixels);
        int roundedSize;
        // Small ratios become powers of two (3 becomes 4, 5 becomes 8). Larger ones round up to a
        // multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            // Round up to the next power of two
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap makeBitmap(ByteBuffer byteBuffer, int maxPixels) {
        try {
            // Reads the whole capacity from position 0, whatever the buffer's current position is.
            byte[] array = new byte[byteBuffer.capacity()];
            ((Buffer) byteBuffer).rewind();
            byteBuffer.get(array);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight, which the sample size needs before the
            // real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(array, 0, array.length, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = ImageUtils.computeSampleSize(options, -1, maxPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(array, 0, array.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
