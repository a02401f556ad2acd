package com.samsung.android.camera.core2.processor.nodeController;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * responsible for providing method(creator) which can create each NodeChain.
 * in general, instance of this class will be registered at mCreateNodeChainMap.
 * provided creator will be executed with core metadata (CamCapability).
 */
public class CreateNodeChainExecutor {
    /**
     * Fixed at construction; it decides which creator field create() reads, and each constructor
     * sets only one of them.
     */
    private final CreateNodeChainType mCreateNodeChainType;
    private BiFunction<CamCapability, CreateNodeChainBundle, NodeChain<ImageBuffer, ImageBuffer>> mCreateWithBundleExecutor;
    private Function<CamCapability, NodeChain<ImageBuffer, ImageBuffer>> mCreateExecutor;

    /**
     * parameters handed to a creator that takes a bundle.
     */
    static class CreateNodeChainBundle {
        private final Size imageSize;

        static class Builder {
            private Size imageSize;

            public Builder setImageSize(Size imageSize) {
                this.imageSize = imageSize;
                return this;
            }

            public CreateNodeChainBundle build() {
                return new CreateNodeChainBundle(this);
            }
        }

        /**
         * Copies the builder's value as is, so imageSize stays null when setImageSize was never
         * called.
         */
        public CreateNodeChainBundle(Builder builder) {
            this.imageSize = builder.imageSize;
        }

        public Size getImageSize() {
            return this.imageSize;
        }

    }

    /** selects which stored creator create() runs */
    enum CreateNodeChainType {DEFAULT, BEAUTY}

    /**
     * initialize when create NodeChain is made with lambda.
     * @param createExecutor create a default NodeChain with this lambda method.
     */
    public CreateNodeChainExecutor(Function<CamCapability, NodeChain<ImageBuffer, ImageBuffer>> createExecutor) {
        // DEFAULT makes create() run mCreateExecutor and ignore any extra args.
        this.mCreateNodeChainType = CreateNodeChainType.DEFAULT;
        this.mCreateExecutor = createExecutor;
    }

    /**
     * initialize when create NodeChain is made with a lambda that also takes a bundle.
     * @param type selects how create() calls the stored lambda.
     * @param createExecutor lambda method of this param will be stored,
     *                       and it will be executed when the time comes to create NodeChain.
     */
    public CreateNodeChainExecutor(CreateNodeChainType type,
            BiFunction<CamCapability, CreateNodeChainBundle, NodeChain<ImageBuffer,
                        ImageBuffer>> createExecutor
    ) {
        // Only BEAUTY reads mCreateWithBundleExecutor; with any other type create() calls
        // mCreateExecutor, which this constructor leaves null, and throws NullPointerException.
        this.mCreateNodeChainType = type;
        this.mCreateWithBundleExecutor = createExecutor;
    }

    /**
     * runs the stored creator.
     * @param capability core metadata passed to the creator.
     * @param args for BEAUTY, args[0] is the image Size put into the bundle.
     */
    NodeChain<ImageBuffer, ImageBuffer> create(CamCapability capability, Object... args) {
        switch (mCreateNodeChainType) {
            case BEAUTY:
                // Callers must pass the image Size as args[0]: with no args this throws
                // ArrayIndexOutOfBoundsException, and a non-Size value throws ClassCastException.
                return mCreateWithBundleExecutor.apply(capability, new CreateNodeChainBundle.Builder()
                        .setImageSize((Size)args[0])
                        .build());
            default:
                return mCreateExecutor.apply(capability);
        }
    }


}
