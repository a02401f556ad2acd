/*
 * Runs the image buffer through a draft-recovery node chain and puts the result back into the
 * container as its buffer. On every call the chain is created and configured from the capability
 * and extras in the container's bundle, then fed the rewound buffer. A processing failure is only
 * logged and the original buffer stays, so the saving chain goes on.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.NodeChainAccessorInterface;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class PostSavingModuleDraftRecoveryProcess extends PostSavingModule {
    private final NodeChainAccessorInterface mDraftRecoveryNodeChainAccessor;

    public PostSavingModuleDraftRecoveryProcess(NodeChainAccessorInterface draftRecoveryNodeChainAccessor) {
        mDraftRecoveryNodeChainAccessor = draftRecoveryNodeChainAccessor;
    }

    @Override
    protected void forwardModule(SavingInfoContainer infoContainer) {
        PLog.i(TAG, "PostSavingModuleDraftRecoveryProcess E");

        final ExtraBundle extraBundle = infoContainer.getExtraBundle();
        final CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        mDraftRecoveryNodeChainAccessor.createNodeChain(camCapability);
        mDraftRecoveryNodeChainAccessor.configureNodeChain(infoContainer.getImageBuffer().getImageInfo(),
                camCapability,
                extraBundle);

        final ImageBuffer inputImageBuffer = infoContainer.getImageBuffer();

        // Resets the read position so the chain sees the whole image even if an earlier step
        // advanced it.
        inputImageBuffer.rewind();

        try {
            ImageBuffer processedImage = mDraftRecoveryNodeChainAccessor.getNodeChain().processFull(ImageBuffer.class,
                    inputImageBuffer,
                    extraBundle);

            infoContainer.setImageBuffer(processedImage);
        } catch (Exception e) {
            PLog.e(TAG, "draftRecoveryNodeChain processing is failed - skip process and move to next process : " + e);
        }

        PLog.i(TAG, "PostSavingModuleDraftRecoveryProcess X");
    }

    @Override
    protected void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleDraftRecoveryProcess.class.getSimpleName();
    }
}
