/*
 * Inert saliency food node that makes no native calls, registered with node id -1 and no native
 * callback. Each public or overridden region and seed method reports the call through
 * printDummyMethodCallingMessage. It then returns null or 0, and setSeedPoint stores nothing.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Dummy SaliencyFoodNode.
 */
public class SaliencyFoodDummyNode extends SaliencyFoodNodeBase {
    private static final CLog.Tag SALIENCY_FOOD_DUMMY_TAG = new CLog.Tag("SaliencyFoodDummyNode");

    /**
     * The lint suppression covers passing -1 as the node id.
     */
    @SuppressLint("WrongConstant")
    public SaliencyFoodDummyNode() {
        super(-1, SALIENCY_FOOD_DUMMY_TAG, false);
    }

    @Override
    protected Rect createFoodRegion(int[] result) {
        printDummyMethodCallingMessage("createFoodRegion");
        return null;
    }

    /**
     * The override is not synchronized and ignores the seed entirely, so callers must accept null
     * here.
     */
    @Override
    public int[] getDefaultFoodResultRegion() {
        printDummyMethodCallingMessage("getDefaultFoodResultRegion");
        return null;
    }

    @Override
    protected int getRegionShape(int[] result) {
        printDummyMethodCallingMessage("getRegionShape");
        return 0;
    }

    @Override
    public PointF getSeedPoint() {
        printDummyMethodCallingMessage("getSeedPoint");
        return null;
    }

    /**
     * The point is neither stored nor forwarded, so getSeedPoint keeps returning null.
     */
    @Override
    public void setSeedPoint(PointF seedPoint) {
        printDummyMethodCallingMessage("setSeedPoint");
    }
}
