/*
 * Hands the saving container to a caller-supplied consumer as one step of the post-saving module
 * chain, using the extra container when one was set just before the call. Undoing this step does
 * nothing.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.util.Optional;
import java.util.function.Consumer;

public class PostSavingModuleCallback extends PostSavingModule {
    private final Consumer<SavingInfoContainer> mSavingInfoContainerConsumer;

    public PostSavingModuleCallback(Consumer<SavingInfoContainer> savingInfoContainerConsumer) {
        mSavingInfoContainerConsumer = savingInfoContainerConsumer;
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        // A null consumer makes this step a silent no-op rather than a failure.
        Optional.ofNullable(mSavingInfoContainerConsumer)
                .ifPresent(consumer -> consumer.accept(target));
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleCallback.class.getSimpleName();
    }
}
