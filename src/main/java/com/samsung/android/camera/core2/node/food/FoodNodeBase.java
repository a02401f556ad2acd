/*
 * Checks food regions reported by native code and builds default ones, with shared sizing for the
 * concrete food nodes. initFoodResultRegionFactors derives size limits from the preview size, and
 * checkFoodResultRegion later uses them to rebuild a native result. It also needs mPreviewSize,
 * which a subclass sets before results arrive. Subclasses map the raw array to a rectangle and a
 * shape through createFoodRegion and getRegionShape. The seed point is read and written under the
 * instance lock, and setting it also sends the native focus-point command.
 */
package com.samsung.android.camera.core2.node.food;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Base class for FoodNode.
 */
public abstract class FoodNodeBase extends Node {

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100, Size.class, Size.class) {
    };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_FOCUS_POINT = new NativeNode.Command<Void>(102, Point.class) {
    };
    /**
     * Square side used by getDefaultFoodResultRegion, 0.4 of the larger preview dimension.
     */
    private int mDefaultFoodResultRegionSize;
    /**
     * Side substituted when a region is too large, 1.2 times the default.
     */
    private int mMaxDefaultFoodResultRegionSize;
    /**
     * Upper threshold: a region whose longer side exceeds this is resized.
     */
    private int mMaxFoodResultRegionSize;
    /**
     * Side substituted when a region is too small, 0.8 times the default.
     */
    private int mMinDefaultFoodResultRegionSize;
    /**
     * Lower threshold: a region whose shorter side is below this is resized.
     */
    private int mMinFoodResultRegionSize;

    /**
     * Set by the subclass and read here for center clamping; it must be non-null before
     * checkFoodResultRegion runs.
     */
    protected Size mPreviewSize;
    private PointF mSeedPoint;

    protected FoodNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    protected abstract Rect createFoodRegion(int[] result);

    protected abstract int getRegionShape(int[] result);

    /**
     * Rebuilds the region around a corrected center and returns {shape, left, top, right, bottom},
     * or null on a null seed, a null result or fewer than five entries. Only the center is
     * clamped, so edges can go outside the preview. Example with a 1920x1080 preview: native rect
     * (100,200,300,500) has center (200,350) and size 200x300. 200 < 384 sets both sides to 614,
     * giving (-107,43,507,657).
     */
    protected int[] checkFoodResultRegion(int[] result, Point seedPoint) {
        if (result == null) {
            CLog.e(getNodeTag(), "checkFoodResultRegion fail - foodResultRegion is null");
            return null;
        }
        if (result.length < 5) {
            CLog.e(getNodeTag(), "checkFoodResultRegion fail - foodResultRegion length(%d) is less than 5", result.length);
            return null;
        }
        if (seedPoint == null) {
            CLog.e(getNodeTag(), "checkFoodResultRegion fail - seedPoint is null");
            return null;
        }

        int previewWidth = mPreviewSize.getWidth();
        int previewHeight = mPreviewSize.getHeight();
        int shape = getRegionShape(result);
        Rect rect = createFoodRegion(result);
        int regionWidth = rect.width();
        int regionHeight = rect.height();
        int regionCenterX = (rect.left + rect.right) / 2;
        int regionCenterY = (rect.bottom + rect.top) / 2;

        // A center at or left of zero falls back to the seed x, then to the preview middle if that
        // is also not positive.
        if (regionCenterX <= 0) {
            regionCenterX = seedPoint.x;
            if (regionCenterX <= 0) {
                regionCenterX = previewWidth / 2;
            }
            CLog.w(getNodeTag(), "checkFoodResultRegion - regionCenterX <= 0, change to " + regionCenterX);
        } else if (regionCenterX >= previewWidth) {
            regionCenterX = previewWidth - 1;
            CLog.w(getNodeTag(), "checkFoodResultRegion - regionCenterX >= previewWidth, change to " + regionCenterX);
        }

        if (regionCenterY <= 0) {
            regionCenterY = seedPoint.y;
            if (regionCenterY <= 0) {
                regionCenterY = previewHeight / 2;
            }
            CLog.w(getNodeTag(), "checkFoodResultRegion - regionCenterY <= 0, change to " + regionCenterY);
        } else if (regionCenterY >= previewHeight) {
            regionCenterY = previewHeight - 1;
            CLog.w(getNodeTag(), "checkFoodResultRegion - regionCenterY >= previewHeight, change to " + regionCenterY);
        }

        // Size checks are exclusive. An oversized region becomes a square of the larger default
        // size and an undersized one a square of the smaller default size, even if only one side
        // was out of range.
        if (Math.max(regionWidth, regionHeight) > mMaxFoodResultRegionSize) {
            regionWidth = mMaxDefaultFoodResultRegionSize;
            regionHeight = mMaxDefaultFoodResultRegionSize;
            CLog.w(getNodeTag(), "checkFoodResultRegion - maxSize between regionWidth and regionHeight is greater than max size, " + "change to regionWidth %d, regionHeight %d", regionWidth, regionWidth);
        } else if (Math.min(regionWidth, regionHeight) < mMinFoodResultRegionSize) {
            regionWidth = mMinDefaultFoodResultRegionSize;
            regionHeight = mMinDefaultFoodResultRegionSize;
            CLog.w(getNodeTag(), "checkFoodResultRegion - minSize between regionWidth and regionHeight is less than min size, " + "change to regionWidth %d, regionHeight %d", regionWidth, regionWidth);
        }

        rect.left = regionCenterX - regionWidth / 2;
        rect.right = rect.left + regionWidth;
        rect.top = regionCenterY - regionHeight / 2;
        rect.bottom = rect.top + regionHeight;

        CLog.i(getNodeTag(), "checkFoodResultRegion - converted rect : left %d, top %d, right %d, bottom %d",
                rect.left, rect.top, rect.right, rect.bottom);

        return new int[]{shape, rect.left, rect.top, rect.right, rect.bottom};
    }

    /**
     * Builds a square of the default size centered on the truncated seed, with shape 0, in the
     * same order checkFoodResultRegion returns. Example: seed (960.7,540.2) with default 768 gives
     * (0,576,156,1344,924). Before initFoodResultRegionFactors runs, the size is 0 and every edge
     * equals the seed.
     */
    public synchronized int[] getDefaultFoodResultRegion() {
        PointF seedPoint = mSeedPoint;

        if (seedPoint == null) {
            CLog.w(getNodeTag(), "getDefaultFoodResultRegion fail - seed point is null");
            return null;
        }

        int halfRegionSize = mDefaultFoodResultRegionSize / 2;
        int left = (int) seedPoint.x - halfRegionSize;
        int right = (int) seedPoint.x + halfRegionSize;
        int top = (int) seedPoint.y - halfRegionSize;
        int bottom = (int) seedPoint.y + halfRegionSize;

        int[] result = new int[5];
        result[0] = 0;
        result[1] = left;
        result[2] = top;
        result[3] = right;
        result[4] = bottom;

        return result;
    }

    /**
     * Derives every threshold from the longer preview side. For 1920x1080: min 384, max 1920,
     * default 768, small substitute 614 (614.4 truncated), large substitute 921 (921.6 truncated).
     */
    protected void initFoodResultRegionFactors(Size previewSize) {
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();

        if (previewWidth > previewHeight) {
            mMinFoodResultRegionSize = (int) (previewWidth * 0.2f);
            mMaxFoodResultRegionSize = previewWidth;
            mDefaultFoodResultRegionSize = (int) (previewWidth * 0.4f);
        } else {
            mMinFoodResultRegionSize = (int) (previewHeight * 0.2f);
            mMaxFoodResultRegionSize = previewHeight;
            mDefaultFoodResultRegionSize = (int) (previewHeight * 0.4f);
        }

        mMinDefaultFoodResultRegionSize = (int) (mDefaultFoodResultRegionSize * 0.8f);
        mMaxDefaultFoodResultRegionSize = (int) (mDefaultFoodResultRegionSize * 1.2f);
    }

    public synchronized void setSeedPoint(PointF seedPoint) {
        CLog.v(getNodeTag(), "setSeedPoint - %s", seedPoint);

        mSeedPoint = seedPoint;
        // The seed is truncated to integers for the native focus command, while the stored PointF
        // keeps its fractions.
        tryNativeCall(NATIVE_COMMAND_FOCUS_POINT, new Point((int) seedPoint.x, (int) seedPoint.y));
    }

    public synchronized PointF getSeedPoint() {
        return mSeedPoint;
    }

    /**
     * Receives arrays already passed through checkFoodResultRegion, so the shape comes first.
     */
    public interface NodeCallback {
        void onFoodResultRegion(int[] foodResultRegion);
    }
}
