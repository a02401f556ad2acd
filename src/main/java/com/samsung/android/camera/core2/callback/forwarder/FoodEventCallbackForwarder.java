/*
 * Hands food detection region results to a client callback on the thread of a given Handler.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FoodEventCallback;

public class FoodEventCallbackForwarder extends CallbackForwarder<FoodEventCallback>
        implements FoodEventCallback {
    private FoodEventCallbackForwarder(FoodEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FoodEventCallbackForwarder newInstance(FoodEventCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new FoodEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onFoodResultRegion(int[] result, CamDevice camDevice) {
        // The int array reaches the client as the same object, so its contents are whatever they
        // hold when the runnable runs.
        mHandler.post(() -> mTarget.onFoodResultRegion(result, camDevice));
    }
}
