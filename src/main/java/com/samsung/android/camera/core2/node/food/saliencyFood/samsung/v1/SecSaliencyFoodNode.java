/*
 * Runs food-region detection on preview frames in native code, one frame at a time.
 * processBackgroundPreview copies a frame into a direct buffer and hands it to a single-thread
 * pool, whose task issues the native process command. needProcessBackgroundPreview then declines
 * frames until that task finishes. Native results come back through the registered callback, are
 * corrected by checkFoodResultRegion and go to the NodeCallback. Initialization sends the native
 * init with the preview size, deinitialization frees the buffer, and release shuts the pool down.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood.samsung.v1;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Food node (version1).
 */
public class SecSaliencyFoodNode extends SaliencyFoodNodeBase {
    private static final CLog.Tag SEC_SALIENCY_FOOD_V1_TAG = new CLog.Tag("V1/SecSaliencyFoodNode");
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS = new NativeNode.Command<Void>(101, DirectBuffer.class, StrideInfo.class) {
    };
    /**
     * Key under which the result callback is put into mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_SALIENCY_FOOD_DATA = 1;
    /**
     * One worker, so process tasks run one after another in submission order.
     */
    private final ExecutorServiceEx mSaliencyFoodThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private final FoodNodeBase.NodeCallback mNodeCallback;
    /**
     * Last submitted task, checked by needProcessBackgroundPreview to skip frames while it runs.
     */
    private Future<?> mFoodTaskFuture;
    /**
     * Held across frames and freed in onDeinitialized.
     */
    private DirectBuffer mPreviewBuffer;

    public SecSaliencyFoodNode(Size previewSize, FoodNodeBase.NodeCallback callback) {
        super(1900100, SEC_SALIENCY_FOOD_V1_TAG, true);

        // The native array is laid out as left, top, right, bottom, shape, matching
        // createFoodRegion and getRegionShape. A null return from the check drops the result
        // silently.
        mNativeCallbacks.put(NATIVE_CALLBACK_SALIENCY_FOOD_DATA, new NativeNode.NativeCallback<int[], Point, Void>() {
            @Override
            public void onPostEventFromNative(int[] result, Point seedPoint, Void userData) {
                int[] foodResultRegion = checkFoodResultRegion(result, seedPoint);

                if (foodResultRegion != null) {
                    mNodeCallback.onFoodResultRegion(foodResultRegion);
                }
            }
        });

        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
        // The preview size is stored here because checkFoodResultRegion reads it for clamping.
        mPreviewSize = previewSize;

        initFoodResultRegionFactors(previewSize);
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        if (super.needProcessBackgroundPreview()) {
            // A local copy, since the method is unsynchronized and the field is reassigned under
            // the lock elsewhere.
            Future<?> foodTaskFuture = mFoodTaskFuture;
            return (foodTaskFuture == null || foodTaskFuture.isDone());
        }

        return false;
    }

    @Override
    protected synchronized void onDeinitialized() {
        mFoodTaskFuture = null;

        DirectBuffer buffer = mPreviewBuffer;
        if (buffer != null) {
            buffer.release();
            mPreviewBuffer = null;
        }
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // The native init is sent before delegating to the base initialization.
        nativeCall(NATIVE_COMMAND_INIT, mPreviewSize);
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public synchronized ImageBuffer processBackgroundPreview(ImageBuffer buffer, ExtraBundle extraBundle) {
        try {
            ImageInfo imageInfo = buffer.getImageInfo();

            // The previous buffer is passed with the frame info and preview size, and the returned
            // buffer replaces the field before the frame is copied into it.
            mPreviewBuffer = ImageUtils.allocateDirectBuffer(mPreviewBuffer, imageInfo, mPreviewSize);
            buffer.get(mPreviewBuffer);

            // The task gets the same buffer object the field holds, and the input buffer is
            // returned unchanged.
            mFoodTaskFuture = mSaliencyFoodThreadPool.submit(new SecSaliencyFoodProcessTask(mPreviewBuffer, imageInfo.getStrideInfo()));

            return buffer;
        } catch (Exception e) {
            // Any failure is logged and the method returns null instead of the frame.
            CLog.w(SEC_SALIENCY_FOOD_V1_TAG, "processBackgroundPreview is failed : " + e);
        }

        return null;
    }

    @Override
    public void release() {
        // The pool is shut down with a 3 argument before the base release.
        mSaliencyFoodThreadPool.shutdownSafely(SEC_SALIENCY_FOOD_V1_TAG, 3L);
        super.release();
    }

    @Override
    protected Rect createFoodRegion(int[] result) {
        return new Rect(result[0], result[1], result[2], result[3]);
    }

    @Override
    protected int getRegionShape(int[] result) {
        return result[4];
    }

    /**
     * Captures the buffer and stride info at submit time so the worker does not read the fields.
     */
    class SecSaliencyFoodProcessTask implements Runnable {
        private final DirectBuffer previewBuffer;
        private final StrideInfo strideInfo;

        SecSaliencyFoodProcessTask(DirectBuffer previewBuffer, StrideInfo strideInfo) {
            this.previewBuffer = previewBuffer;
            this.strideInfo = strideInfo;
        }

        @Override
        public void run() {
            try {
                CLog.v(SEC_SALIENCY_FOOD_V1_TAG, "SecSaliencyFoodProcessTask: PreviewSize(%s), StrideInfo(%s)", mPreviewSize.toString(), strideInfo.toString());
                // Only InvalidOperationException is caught here. Any other exception ends the task
                // and is kept in its Future.
                nativeCall(NATIVE_COMMAND_PROCESS, previewBuffer, strideInfo);
            } catch (InvalidOperationException e) {
                CLog.w(SEC_SALIENCY_FOOD_V1_TAG, "SecSaliencyFoodProcessTask is failed : " + e);
            }
        }
    }

}
