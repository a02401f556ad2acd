/*
 * Common parent for saliency food nodes that passes the node id, tag and native-callback flag
 * straight through to FoodNodeBase.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood;

import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Base class for SaliencyFoodNode.
 */
public abstract class SaliencyFoodNodeBase extends FoodNodeBase {

    protected SaliencyFoodNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }
}
