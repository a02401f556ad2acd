/*
 * Provides camera session helpers: a connection state enum that validates the current state and
 * transitions against a fixed table, and executors that feed input through a NodeChain.
 * BgNodeChainExecutor copies each camera Image into one reused NV21 ImageBuffer and runs the chain
 * on a single background thread. It drops frames while inactive, while no node needs processing,
 * or while the previous run is still going. release stops the thread, frees the buffer and
 * releases the chain.
 */
package com.samsung.android.camera.core2.maker;

import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MakerUtils {
    public enum CamDeviceSessionState {
        DISCONNECTING,
        DISCONNECTED,
        CONNECTING,
        RECONNECTING,
        CONNECTED,
        CONNECT_FAILED,
        DEVICE_CLOSED;

        /**
         * Throws IllegalStateException unless this is exactly the given state; returning this lets
         * checks be chained.
         */
        public CamDeviceSessionState checkState(CamDeviceSessionState state) {
            if (this != state) {
                throw new IllegalStateException(String.format(Locale.UK, "checkState is fail - current %s state is not %s state", name(), state.name()));
            }

            return this;
        }

        /**
         * Looks up this state's allowed successors in Rule. For example, CONNECTED may move to
         * DISCONNECTING, but moving to CONNECTING throws. It never returns false, so callers get
         * either true or an exception.
         */
        public boolean checkTransitState(CamDeviceSessionState nextState) {
            if (!Rule.getPossibleNextStates().get(this).contains(nextState)) {
                throw new IllegalStateException(String.format(
                        Locale.UK, "checkTransitState is fail - invalid state transition: current %s state -> next %s state", name(), nextState.name()));
            }

            return true;
        }

        /**
         * Same check against a list of acceptable states; on failure the message lists them
         * through Arrays.deepToString.
         */
        public CamDeviceSessionState checkState(List<CamDeviceSessionState> states) {
            if (!states.contains(this)) {
                throw new IllegalStateException(String.format(Locale.UK, "checkState is fail - current %s state is not in %s states", name(), Arrays.deepToString(states.toArray())));
            }

            return this;
        }

        public boolean compareState(CamDeviceSessionState state) {
            return this == state;
        }

        /**
         * Holder class whose static initializer builds the table the first time checkTransitState
         * reaches it, by which point the enum constants already exist.
         */
        private static class Rule {
            private final static Map<CamDeviceSessionState, List<CamDeviceSessionState>> POSSIBLE_NEXT_STATES = new EnumMap<>(CamDeviceSessionState.class);

            static {
                initPossibleNextStates();
            }

            static Map<CamDeviceSessionState, List<CamDeviceSessionState>> getPossibleNextStates() {
                return POSSIBLE_NEXT_STATES;
            }

            private static void initPossibleNextStates() {
                for (CamDeviceSessionState state : CamDeviceSessionState.values()) {
                    // Every constant has a case below, so each table entry is non-null and the
                    // lookup in checkTransitState always finds a list.
                    List<CamDeviceSessionState> possibleNextStates = null;
                    switch (state) {
                        case DISCONNECTING: {
                            possibleNextStates = Arrays.asList(
                                    CamDeviceSessionState.DISCONNECTED,
                                    CamDeviceSessionState.DEVICE_CLOSED);
                            break;
                        }

                        case CONNECTING:
                        case RECONNECTING: {
                            possibleNextStates = Arrays.asList(
                                    CamDeviceSessionState.DISCONNECTED,
                                    CamDeviceSessionState.CONNECTED,
                                    CamDeviceSessionState.CONNECT_FAILED,
                                    CamDeviceSessionState.DEVICE_CLOSED);
                            break;
                        }

                        case CONNECTED: {
                            possibleNextStates = Arrays.asList(
                                    CamDeviceSessionState.RECONNECTING,
                                    CamDeviceSessionState.DISCONNECTING,
                                    CamDeviceSessionState.DISCONNECTED,
                                    CamDeviceSessionState.DEVICE_CLOSED);
                            break;
                        }

                        // These states may only move on to CONNECTING.
                        case CONNECT_FAILED:
                        case DEVICE_CLOSED:
                        case DISCONNECTED: {
                            possibleNextStates = Collections.singletonList(CamDeviceSessionState.CONNECTING);
                            break;
                        }
                    }
                    POSSIBLE_NEXT_STATES.put(state, possibleNextStates);
                }
            }
        }
    }

    /**
     * Binds an executor to one NodeChain; release frees that chain, and subclasses decide how
     * input reaches it.
     */
    public static abstract class NodeChainExecutorBase<InputData_T, ProcessData_T, OutputData_T> {
        protected final NodeChain<ProcessData_T, OutputData_T> mNodeChain;

        public NodeChainExecutorBase(NodeChain<ProcessData_T, OutputData_T> nodeChain) {
            mNodeChain = nodeChain;
        }

        public abstract OutputData_T execute(InputData_T data, ExtraBundle extraBundle);

        public void release() {
            mNodeChain.release();
        }
    }

    public static class BgNodeChainExecutor extends NodeChainExecutorBase<Image, ImageBuffer, Void> {
        private static final CLog.Tag TAG = new CLog.Tag(BgNodeChainExecutor.class.getSimpleName());
        /**
         * Core interfaces of every node in the chain for the chain's port type, gathered once so
         * each frame can cheaply ask whether any node wants work.
         */
        private final List<Node.CoreInterface<ImageBuffer>> mNodeCoreInterfaceList = new ArrayList<>();
        /**
         * A single worker thread means at most one chain run at a time. Together with the mFuture
         * check, this keeps the shared buffer from being rewritten during a run.
         */
        private final ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
        private final Size mImageSize;
        /**
         * Allocated on the first accepted frame with the NV21 size of mImageSize, then reused for
         * every later frame.
         */
        private ImageBuffer mImageBuffer;
        private Future<?> mFuture;
        private boolean mIsActivated = true;

        public BgNodeChainExecutor(NodeChain<ImageBuffer, Void> bgNodeChain, Size imageSize) {
            super(bgNodeChain);
            mImageSize = imageSize;
            Node.PortType<ImageBuffer> portType = bgNodeChain.getKey().getPortType();
            for (Node node : bgNodeChain.getNodeList()) {
                mNodeCoreInterfaceList.add(node.getCoreInterface(portType));
            }
        }

        public boolean isActivated() {
            return mIsActivated;
        }

        public void setActivate(boolean activate) {
            mIsActivated = activate;
        }

        /**
         * Returns true as soon as any node reports it needs processing; with no nodes it returns
         * false and every frame is skipped.
         */
        private boolean checkAvailableNode() {
            for (Node.CoreInterface<ImageBuffer> coreInterface : mNodeCoreInterfaceList) {
                if (coreInterface.needProcess()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void release() {
            mThreadPool.shutdownSafely(TAG, 3L);

            if (mImageBuffer != null) {
                mImageBuffer.release();
                mImageBuffer = null;
            }

            super.release();
        }

        @Override
        public synchronized Void execute(Image image, ExtraBundle extraBundle) {
            if (!isActivated()) {
                return null;
            }

            if (!checkAvailableNode()) {
                return null;
            }

            // Skip this frame while the previous background task is still running
            if (mFuture != null && !mFuture.isDone()) {
                return null;
            }

            try {
                if (mThreadPool.isShutdown()) {
                    return null;
                }

                if (mImageBuffer == null) {
                    // Image info is taken from the first image when the buffer is created; later
                    // frames rewrite the same buffer.
                    mImageBuffer = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(mImageSize), ImageInfo.create(imageInfo -> {
                        imageInfo.setSize(new Size(image.getWidth(), image.getHeight()));
                        imageInfo.setFormat(image.getFormat());
                        imageInfo.setTimestamp(image.getTimestamp());
                        imageInfo.setStrideInfo(new StrideInfo(image));
                    }));
                }

                mImageBuffer.rewind();
                // Packed images are copied as they are, and others are converted to packed NV21
                // first, so the chain always sees one layout.
                if (new StrideInfo(image).isPackedFormat()) {
                    mImageBuffer.putAndUpdateImageInfo(image, null);
                } else {
                    ImageUtils.convertFlexibleYuvToPackedNV21(image, mImageBuffer);
                }

                // The worker reads mImageBuffer after this call returns; later calls leave the
                // buffer alone until this future is done.
                mFuture = mThreadPool.submit(new BackgroundNodeChainTask(extraBundle));
            } catch (Exception e) {
                // Any failure is logged and the frame is dropped; the method still returns null.
                CLog.e(TAG, "execute fail - " + e);
            }

            return null;
        }

        /**
         * Runs the chain on the shared buffer with the bundle captured at submit time; an
         * InvalidOperationException is logged, not rethrown.
         */
        private class BackgroundNodeChainTask implements Runnable {
            private final ExtraBundle mBundle;

            private BackgroundNodeChainTask(ExtraBundle extraBundle) {
                mBundle = extraBundle;
            }

            @Override
            public void run() {
                try {
                    mNodeChain.process(mImageBuffer, mBundle);
                } catch (InvalidOperationException ex) {
                    CLog.e(TAG, "BackgroundNodeChainTask fail - " + ex);
                }
            }
        }
    }
}
