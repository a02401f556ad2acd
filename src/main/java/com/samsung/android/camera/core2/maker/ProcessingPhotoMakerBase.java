package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.BasketCollector;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base for photo makers whose pictures are processed by the picture processors: each capture is a
 * process sequence, and its pictures are handed on as requests of that sequence. The device
 * sequence id and the sequence object are kept together under mCurrentPictureProcessLock.
 */
abstract class ProcessingPhotoMakerBase extends PhotoMakerBase {
    protected final Object mCurrentPictureProcessLock = new Object();
    protected ProcessRequest.Sequence<ImageBuffer> mCurrentPictureProcessSequence;
    protected int mCurrentPictureSequenceId = -1;
    /**
     * Extra pictures (depth, confidence, ...) collected into the bundle of a sequence, by sequence
     * id.
     */
    protected final Map<Integer, BasketCollector> mBasketCollectorMap = new ConcurrentHashMap<>();

    protected ProcessingPhotoMakerBase(Handler eventHandler, Context context) {
        super(eventHandler, context);
    }

    /**
     * Throws IllegalArgumentException when there is no dynamic shot info to build a sequence from.
     */
    static void checkDynamicShotInfoForProcessingPicture(DynamicShotInfo dynamicShotInfo) {
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
    }

    /**
     * A post-processing capture needs the post processor, which initializePPP starts.
     */
    static void checkPostProcessorState() {
        if (!PictureProcessorManager.getInstance().isPPPInitialized()) {
            throw new InvalidOperationException("PostProcessor is not initialized");
        }
    }

    /**
     * Makers that take processing pictures override this. The others can't take them.
     */
    protected void takeProcessingPictureInternal(DynamicShotInfo dynamicShotInfo, File file) throws CamAccessException {
        throw new UnsupportedOperationException(getMakerTag() + " does not support processing pictures");
    }

    /**
     * Puts the maker state every picture of the sequence needs into it. Subclasses add their own
     * after calling this.
     */
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        if (mWatermarkInfo != null) {
            sequence.set(ExtraBundle.WATERMARK_INFO, mWatermarkInfo);
        }
    }

    /**
     * A picture whose format the collector lists is kept in the sequence under its key. Any other
     * picture becomes the next request of the sequence and goes to the picture processor.
     */
    @SuppressWarnings("unchecked")
    protected void processWithBasketCollector(BasketCollector basketCollector, ProcessRequest.Sequence<ImageBuffer> sequence,
                                              ImageBuffer pictureData, CamCapability camCapability) {
        ExtraBundle.Key<?> key = (basketCollector != null)
                ? basketCollector.findKey(pictureData.getImageInfo().getFormat().getId()) : null;
        if (key != null) {
            sequence.set((ExtraBundle.Key<ImageBuffer>) key, pictureData);
            return;
        }
        ProcessRequest<ImageBuffer> request = sequence.nextRequest(ProcessRequest.Usage.RESOURCE_IMAGE, pictureData, camCapability);
        if (request == null) {
            CLog.e(getMakerTag(), "processWithBasketCollector - nextRequest is null, sequence " + sequence.getId());
            return;
        }
        PictureProcessorManager.getInstance().process(request, mContext);
    }
}
