/*
 * Builds and holds the image-processing node chains for capture modes, each stored under a
 * NodeChain.Key. The constructor fills mCreateNodeChainMap with one builder per key. Each builder
 * is a private create...NodeChain method that wraps a new chain around one node, or three nodes
 * for the non-destruction chain. The abstract createNodeChain and configureNodeChain leave it to
 * subclasses to decide when chains are built and set up, with protected helpers giving access to
 * mNodeChainMap. Node error callbacks here throw InvalidOperationException.
 * configureNonDestructionNodeChain decides, per capture, whether the non-destruction chain runs
 * and which origin encoder node in it is active.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SecEffectProcessorNode;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps two concurrent maps: one of builders that are filled at construction, and one of live
 * chains that start empty. Nothing in this base class builds a chain by itself; subclasses run the
 * builders and manage the live map.
 */
public abstract class NodeController {
    public static final CLog.Tag TAG = new CLog.Tag(NodeController.class.getSimpleName());
    /**
     * Passed into the constructors of SecEffectProcessorNode, NonDestructionNode and
     * UwDistortionCorrectionNode, which take a Context directly instead of going through
     * NodeFactory.
     */
    protected final Context mContext;

    /**
     * Chains that are currently registered, keyed by chain key. As a ConcurrentHashMap it rejects
     * null keys and values, so a lookup or put with a null key throws NullPointerException.
     * deinitialize, isInitialized and release all walk this map, so every chain a subclass stores
     * here takes part in those lifecycle calls.
     */
    protected final Map<NodeChain.Key, NodeChain> mNodeChainMap = new ConcurrentHashMap<>();
    /**
     * Maps each chain key to an executor wrapping the matching create...NodeChain method
     * reference. It is filled in the constructor and not changed elsewhere in this class. Only the
     * registration happens here; the builders run when something later invokes them.
     */
    protected final Map<NodeChain.Key<ImageBuffer, ImageBuffer>, CreateNodeChainExecutor> mCreateNodeChainMap = new ConcurrentHashMap<>();

    /**
     * Shared by the origin Heif node of the non-destruction chain. Progress and thumbnail events
     * are ignored, and only errors have an effect.
     */
    protected final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errorCode) {
            // The error code is dropped, so the exception text is the same for every failure
            // reported by the Heif node.
            throw new InvalidOperationException("SecHeifNode.NodeCallback throws Error");
        }

        @Override
        public void onThumbnail(DirectBuffer buffer, int thumbnailSize,
                                Size exifSize) {
        }
    };

    /**
     * Shared by the origin Jpeg node of the non-destruction chain, which gets it through
     * NodeFactory.create. Like the Heif callback, only onError does anything.
     */
    protected final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errorCode) {
            // As with the Heif callback, the error code does not appear in the message.
            throw new InvalidOperationException("JpegNodeBase.NodeCallback mJpegNodeCallback throws Error");
        }

        @Override
        public void onThumbnail(DirectBuffer buffer, int thumbnailSize,
                                Size exifSize) {

        }
    };

    /**
     * Its onError takes no arguments and always throws, so nothing about the failure reaches the
     * message.
     */
    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {

        @Override
        public void onError() {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };

    /**
     * Only the context is stored and the builder table is filled. No node or chain is created yet,
     * so constructing a controller has no native or encoder cost.
     */
    public NodeController(Context context) {
        mContext = context;
        // Each key gets a builder through a method reference to this instance. A new capture mode
        // needs both a key in NodeChainKeyContainer and an entry here, or no builder will exist
        // for it.
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_MF_HDR,
                new CreateNodeChainExecutor(this::createMfHdrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_LL_HDR,
                new CreateNodeChainExecutor(this::createLlHdrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HIFI_LLS,
                new CreateNodeChainExecutor(this::createHifiLlsNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SR,
                new CreateNodeChainExecutor(this::createSRNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_SR,
                new CreateNodeChainExecutor(this::createUwSRNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_RAW_SR,
                new CreateNodeChainExecutor(this::createRawSRNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_MACRO_RAW_SR,
                new CreateNodeChainExecutor(this::createMacroRawSrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES,
                new CreateNodeChainExecutor(this::createHighResNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES,
                new CreateNodeChainExecutor(this::createFusionHighResNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES,
                new CreateNodeChainExecutor(this::createAIHighResNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS,
                new CreateNodeChainExecutor(this::createAllInFocusNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SS_HDR,
                new CreateNodeChainExecutor(this::createSSHdrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SUPER_NIGHT,
                new CreateNodeChainExecutor(this::createSuperNightNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_HYBRID_HDR,
                new CreateNodeChainExecutor(this::createHybridHdrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_AEB_HDR,
                new CreateNodeChainExecutor(this::createAebHdrNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS,
                new CreateNodeChainExecutor(this::createSingleInFocusNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM,
                new CreateNodeChainExecutor(this::createLocalTMNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION,
                new CreateNodeChainExecutor(this::createUwDistortionNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION,
                new CreateNodeChainExecutor(this::createNonDestructionNodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER_EFFECT_PROCESSOR,
                new CreateNodeChainExecutor(this::createFilterEffectNodeChain));
    }

    /**
     * Decides whether the non-destruction chain should run for one capture. The steps run in
     * order. An explicit disable flag wins first. Any bokeh capture, either from the dynamic-shot
     * extra info or from a dual-bokeh dynamic-shot mode, then returns false. Otherwise the result
     * is true only when a filter is active, or when a watermark is both enabled and has watermark
     * info in the bundle.
     */
    private boolean checkNeedNonDestruction(ExtraBundle extra, CaptureResult result) {
        ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateKeys = extra.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        // The caller, configureNonDestructionNodeChain, runs the same check first. Repeating it
        // here keeps this method from reading a null map if it is called elsewhere.
        ConditionChecker.checkNotNull(makerPrivateKeys, "makerPrivateKeys");

        // A missing key gives false through the Optional. The stored value must be a Boolean, or
        // the cast throws ClassCastException.
        boolean disableNonDestruction = (boolean) Optional.ofNullable(makerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION)).orElse(false);
        PLog.i(TAG, "checkNeedNonDestruction: DisableNonDestruction = " + disableNonDestruction);
        if (disableNonDestruction) {
            return false;
        }

        // FILTER_ID, when present, must be a Pair. Only its first element is checked for null
        // below.
        Pair<?, ?> filter = (Pair<?, ?>) makerPrivateKeys.get(MakerPrivateKey.FILTER_ID);
        int filterMode = (int) Optional.ofNullable(makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
        // A filter counts only if the pair and its first element exist and the mode is non-zero.
        // For example, pair("x", ...) with mode 2 gives true, the same pair with mode 0 gives
        // false, and a missing mode defaults to 0 and so gives false.
        boolean hasFilter = ((filter == null || filter.first == null) || (filterMode == 0) ? false : true);
        // The watermark flag alone is not enough. It matters only together with WATERMARK_INFO
        // being present in the bundle.
        boolean enableWatermark = (boolean) Optional.ofNullable(makerPrivateKeys.get(MakerPrivateKey.ENABLE_WATERMARK)).orElse(false);

        // True when the bundle has no watermark info. In that case an enabled watermark does not
        // trigger non-destruction.
        boolean noWatermarkProcess = (extra.get(ExtraBundle.WATERMARK_INFO) == null) ? true : false;

        // A missing extra-info value in the capture result gives false. Otherwise either the
        // single-bokeh or the dual-bokeh bit makes this true.
        boolean isBokeh = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).map(
                (Integer dsExtraInfo) -> {
                    return DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)
                            || DynamicShotUtils.getDsExtraInfoNeedDualBokeh(dsExtraInfo);
                }).orElse(false);
        // The dynamic-shot hint is reduced to a mode and tested for dual bokeh. Unlike the line
        // above, this uses Optional.of, so it relies on getDsMode giving a non-null value.
        boolean isDualBokehCapture = Optional.of(DynamicShotUtils.getDsMode(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)))
                .map(DynamicShotUtils::isDualBokehDsMode).get();
        // The bokeh checks come before the filter and watermark checks. A bokeh capture with a
        // filter active still returns false.
        if (isDualBokehCapture || isBokeh) {
            return false;
        }
        // For example, no filter, watermark enabled and WATERMARK_INFO present gives true.
        // Watermark enabled with WATERMARK_INFO absent falls through to false.
        if ((hasFilter || (enableWatermark && !noWatermarkProcess))) {
            return true;
        }
        return false;
    }

    /**
     * One-node chain around a multi-frame AI high-res node. On error, the exception message
     * carries the chain key id and the sequence id from getProcessSequenceId, which is -1 when the
     * bundle lacks one.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAIHighResNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES);
        nodeChain.addNode(
                NodeFactory.create(AiHighResNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new AiHighResNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException(String.format(Locale.UK,
                                        "error occurred in AiHighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                                        NodeChainKeyContainer.NODE_CHAIN_KEY_AI_HIGH_RES.getId(),
                                        getProcessSequenceId(extra)));
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), AiHighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node AEB HDR chain. Its error message is fixed and carries no sequence id.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAebHdrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_AEB_HDR);
        nodeChain.addNode(
                NodeFactory.create(AebHdrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new AebHdrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in AebHdrNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), AebHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * No callback is passed to the factory here, so this node has no error hook in this class.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createAllInFocusNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS);
        nodeChain.addNode(
                NodeFactory.create(AllInFocusNodeBase.class, new MultiFrameNodeBase.MultiFrameInitParam(camCapability)),
                AllInFocusNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * The node is built with its constructor rather than NodeFactory, and it also needs mContext.
     * Its error lambda ignores the code and throws.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createFilterEffectNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER_EFFECT_PROCESSOR);
        nodeChain.addNode(new SecEffectProcessorNode(camCapability, (errorCode) -> {
            throw new InvalidOperationException("SecEffectProcessorNode.NodeCallback throws Error");
        }, mContext), SecEffectProcessorNode.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node chain for fusion high-res. Its error message names HighResNodeBase but reports the
     * fusion key id, together with the sequence id.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createFusionHighResNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES);
        nodeChain.addNode(
                NodeFactory.create(FusionHighResNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new FusionHighResNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException(String.format(Locale.UK,
                                        "error occurred in HighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                                        NodeChainKeyContainer.NODE_CHAIN_KEY_FUSION_HIGH_RES.getId(),
                                        getProcessSequenceId(extra)));
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), FusionHighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node chain built through NodeFactory with multi-frame init params. Errors throw with a
     * fixed message.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHifiLlsNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_HIFI_LLS);
        nodeChain.addNode(
                NodeFactory.create(HifiLlsNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new HifiLlsNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in HifiLlsNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), HifiLlsNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Same shape as the AI and fusion high-res builders. The error message reports the high-res
     * key id and the capture sequence id.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHighResNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES);
        nodeChain.addNode(
                NodeFactory.create(HighResNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new HighResNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException(String.format(Locale.UK,
                                        "error occurred in HighResNodeBase which is in nodeChain(key id: %d) with sequence(id %d)",
                                        NodeChainKeyContainer.NODE_CHAIN_KEY_HIGH_RES.getId(),
                                        getProcessSequenceId(extra)));
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), HighResNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node hybrid HDR chain. Errors throw with a fixed message and progress is ignored.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createHybridHdrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_HYBRID_HDR);
        nodeChain.addNode(
                NodeFactory.create(HybridHdrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new HybridHdrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in HybridHdrNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), HybridHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node low-light HDR chain, built the same way as the other multi-frame builders.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createLlHdrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_LL_HDR);
        nodeChain.addNode(
                NodeFactory.create(LlHdrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new LlHdrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in LlHdrNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), LlHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Unlike the multi-frame builders, the factory gets the capability directly rather than a
     * MultiFrameInitParam. The node's onError does nothing, so a failing frame here raises no
     * exception.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createLocalTMNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM);
        nodeChain.addNode(
                NodeFactory.create(LocaltmNodeBase.class, camCapability, new LocaltmNodeBase.NodeCallback() {
                    @Override
                    public void onError(int frameNumber) {
                    }
                }), LocaltmNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node macro raw super-resolution chain with the usual throwing error callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createMacroRawSrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_MACRO_RAW_SR);
        nodeChain.addNode(
                NodeFactory.create(MacroRawSrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new MacroRawSrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in MacroRawSr");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), MacroRawSrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node multi-frame HDR chain. Errors throw and progress is ignored.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createMfHdrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_MF_HDR);
        nodeChain.addNode(
                NodeFactory.create(MfHdrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new MfHdrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in MfHdrNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {

                            }
                        }), MfHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Builds three nodes, unlike every other builder: an origin Jpeg encoder, an origin Heif
     * encoder and the non-destruction node.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION);
        JpegNodeBase originJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
        SecHeifNode originHeifNode = new SecHeifNode(camCapability, mHeifNodeCallback);
        NonDestructionNode nonDestructionNode = new NonDestructionNode((resultCode -> {
            throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
        }), mContext);

        // Both encoder nodes are added under names. configureNonDestructionNodeChain fetches them
        // by class plus these exact strings, so a rename must change both places.
        nodeChain.addNode(originJpegNode, JpegNodeBase.class, "originJpeg",
                Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(originHeifNode, SecHeifNode.class, "originHeif",
                Node.PORT_TYPE_PICTURE);
        // The non-destruction node is added without a name and is later looked up by class alone.
        nodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node raw super-resolution chain built from multi-frame init params.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createRawSRNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_RAW_SR);
        nodeChain.addNode(
                NodeFactory.create(SRRawNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new SRRawNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in SuperResolutionRaw");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), SRRawNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node super-resolution chain. Errors throw a fixed message.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSRNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SR);
        nodeChain.addNode(
                NodeFactory.create(SRNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new SRNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in SuperResolution");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {

                            }
                        }), SRNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node SS HDR chain with the standard throwing error callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSSHdrNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SS_HDR);
        nodeChain.addNode(
                NodeFactory.create(SsHdrNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new SsHdrNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in SsHdrNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), SsHdrNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * The factory is called with no arguments, so the capability passed in is not used by this
     * builder.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSingleInFocusNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS);
        nodeChain.addNode(
                NodeFactory.create(SingleInFocusNodeBase.class),
                SingleInFocusNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * One-node super night chain. Other code can reach it after registration through
     * getSuperNightNodeChain.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSuperNightNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SUPER_NIGHT);
        nodeChain.addNode(
                NodeFactory.create(SuperNightNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new SuperNightNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in SuperNightNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), SuperNightNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * The key is the same on both branches, but the node type depends on whether the SWUWDC
     * feature group is supported. Code that fetches the node from this chain must handle either
     * class.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createUwDistortionNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
        if (NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC)) {
            // On the feature path, the correction node takes capability, context and a throwing
            // error lambda.
            nodeChain.addNode(new UwDistortionCorrectionNode(camCapability, mContext, (errorCode) -> {
                throw new InvalidOperationException("UwDistortionCorrectionNode.NodeCallback throws Error");
            }), UwDistortionCorrectionNode.class, Node.PORT_TYPE_PICTURE);
        } else {
            // On the fallback path, the factory gets only the capability and no error callback.
            nodeChain.addNode(
                    NodeFactory.create(UwDistortionNodeBase.class, camCapability),
                    UwDistortionNodeBase.class, Node.PORT_TYPE_PICTURE);
        }
        return nodeChain;
    }

    /**
     * One-node ultra-wide super-resolution chain with the standard throwing error callback.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createUwSRNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_UW_SR);
        nodeChain.addNode(
                NodeFactory.create(UwSRNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new UwSRNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle extra) {
                                throw new InvalidOperationException("error occurred in UwSRNode");
                            }

                            @Override
                            public void onProgress(ExtraBundle extra, int progress) {
                            }
                        }), UwSRNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Gives the sequence id used in error messages, or -1 when it cannot be read. That happens for
     * a null bundle, a missing value, or an IllegalArgumentException from the bundle lookup. So
     * building an error message never fails for lack of an id.
     */
    protected static int getProcessSequenceId(ExtraBundle extra) {
        if (extra == null) {
            return -1;
        }
        try {
            Integer sequenceId = extra.get(ExtraBundle.MULTI_PICTURE_INFO_SEQUENCE_ID);
            return sequenceId != null ? sequenceId : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * Looks up the node base class registered for a dynamic-shot mode and asks NodeFeatureUtil
     * whether it supports incomplete merge. An unknown mode, or a mode with no base class, gives
     * false.
     */
    public static boolean isSupportIncompleteMerge(int dynamicShotMode) {
        NodeChainKeyContainer.DynamicShotNodeChainInfo info = NodeChainKeyContainer.DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.get(dynamicShotMode);
        if (info == null || info.getBaseClass() == null) {
            return false;
        }
        boolean isSupport = NodeFeatureUtil.isSupportProperty(info.getBaseClass(), NodeFeature.Property.SUPPORT_INCOMPLETE_MERGE);
        // Runs only after the null checks above, so getSimpleName is safe to call here.
        PLog.v(TAG, "isSupportIncompleteMerge(" + info.getBaseClass().getSimpleName() + ") = " + isSupport);
        return isSupport;
    }

    /**
     * Runs the per-capture setup for the non-destruction chain. Any caught
     * IllegalArgumentException, IllegalStateException or InvalidOperationException leaves the
     * chain disabled rather than passing the error on. The outcomes are: chain disabled, or chain
     * enabled with only the encoder for resultFormat active.
     */
    protected void configureNonDestructionNodeChain(int resultFormat, ImageInfo imageInfo, CamCapability camCapability, ExtraBundle extraBundle) {
        NonDestructionNode nonDestructionNode;
        JpegNodeBase originJpegNode;
        SecHeifNode originHeifNode;

        // This is read from the live map, so the chain must already have been registered. If it is
        // null, the first check below throws inside the try.
        NodeChain nonDestructionNodeChain = getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION);

        try {

            // The checks cover the chain, the inputs, the capture result and the maker private
            // keys before checkNeedNonDestruction reads them.
            ConditionChecker.checkNotNull(nonDestructionNodeChain, "nonDestructionNodeChain");
            ConditionChecker.checkNotNull(imageInfo, "imageInfo");
            ConditionChecker.checkNotNull(camCapability, "camCapability");
            ConditionChecker.checkNotNull(extraBundle, "extraBundle");
            ConditionChecker.checkNotNull(imageInfo.getCaptureResult(), "imageInfo.getCaptureResult()");
            ConditionChecker.checkNotNull(extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS), "makerPrivateKeys");

            // When no filter or watermark work is needed, or the capture is bokeh, the chain is
            // switched off and nothing else is set up.
            if (!checkNeedNonDestruction(extraBundle, imageInfo.getCaptureResult())) {
                nonDestructionNodeChain.enableNodeChain(false);
                return;
            }

            // The chain is initialized before its nodes are fetched and set up below.
            nonDestructionNodeChain.initialize(true);

            // Found by class alone, matching the unnamed add in createNonDestructionNodeChain. The
            // cast assumes the registered chain was built by that builder.
            nonDestructionNode = (NonDestructionNode) nonDestructionNodeChain.getNode(NonDestructionNode.class);
            nonDestructionNode.initialize(true);

            // The names must match the ones given in createNonDestructionNodeChain, or the nodes
            // fetched here will not be the origin encoders.
            originJpegNode = (JpegNodeBase) nonDestructionNodeChain.getNode(JpegNodeBase.class,
                    "originJpeg");
            originHeifNode = (SecHeifNode) nonDestructionNodeChain.getNode(SecHeifNode.class,
                    "originHeif");

            // One configuration, built from capability and image info, is shared by both encoders,
            // so they compress with the same settings.
            CompressConfiguration compressConfiguration = new CompressConfiguration(camCapability, imageInfo);
            originHeifNode.setCompressConfiguration(compressConfiguration);
            originJpegNode.setCompressConfiguration(compressConfiguration);

            // The chain is enabled before the format switch. An unknown format then throws into
            // the catch below, which turns it off again.
            nonDestructionNodeChain.enableNodeChain(true);
            PLog.i(TAG, "configureNonDestructionNodeChain: filter effect node chain is enabled.");

            // Only the origin node matching the result format stays active
            switch (resultFormat) {
                // JPEG result: the Heif node is deactivated and the Jpeg node is initialized.
                case ImageFormat.JPEG:
                    PLog.i(TAG, "configureNonDestructionNodeChain: JpegNode activate true, HeifNode activate false");
                    originHeifNode.setActivate(false);
                    originJpegNode.initialize(true);
                    break;
                // HEIC result: the Heif node is initialized and then reconfigured with the
                // capability, in that order, before the Jpeg node is deactivated.
                case ImageFormat.HEIC:
                    PLog.i(TAG, "configureNonDestructionNodeChain: JpegNode activate false, HeifNode activate true");
                    originHeifNode.initialize(true);
                    originHeifNode.reconfigure(camCapability);
                    originJpegNode.setActivate(false);
                    break;
                // Any other format, for example RAW, throws. The catch below disables the chain.
                default:
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "configureNonDestructionNodeChain fail - unknown resultFormat(%d)", resultFormat));
            }

        } catch (IllegalArgumentException | IllegalStateException | InvalidOperationException e) {
            // The Optional covers the case where the chain was never registered. Disabling a
            // missing chain is skipped instead of throwing again.
            Optional.ofNullable(nonDestructionNodeChain).ifPresent((nodeChain) -> nodeChain.enableNodeChain(false));
        }
    }

    /**
     * Deinitializes every registered chain but keeps them in the map, so they can be initialized
     * again later. Compare release, which also removes them.
     */
    public void deinitialize() {
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            CLog.i(TAG, "deinitialize: nodeChain(key id " + nodeChain.getKey().getId() + ") : E");
            nodeChain.deinitialize();
            CLog.i(TAG, "deinitialize: nodeChain(key id " + nodeChain.getKey().getId() + ") : X");
        }
    }

    /**
     * The unchecked cast trusts that the chain stored under the key has the key's input and output
     * types. It returns null when nothing is registered.
     */
    protected <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        return (NodeChain<InputData_T, OutputData_T>) nodeChainMap.get(key);
    }

    /**
     * Maps a dynamic-shot mode to its chain key. An unknown mode logs a warning and falls back to
     * the single-frame key instead of returning null.
     */
    public NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey(int dynamicShotMode) {
        NodeChainKeyContainer.DynamicShotNodeChainInfo info = NodeChainKeyContainer.DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.get(dynamicShotMode);
        if (info == null) {
            CLog.w(TAG, "getNodeChainKey - invalid key : " + dynamicShotMode);
            return NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE;
        }
        return info.getNodeChainKey();
    }

    /**
     * Returns true as soon as any one registered chain is initialized. An empty map, for example
     * after release, gives false.
     */
    public boolean isInitialized() {
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            if (nodeChain.isInitialized()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each chain is released first, and then the map is cleared. Afterwards getNodeChain returns
     * null for every key until a subclass registers chains again.
     */
    public void release() {
        for (NodeChain nodeChain : mNodeChainMap.values()) {
            nodeChain.release();
        }
        mNodeChainMap.clear();
    }

    /**
     * Returns null when the key is not registered. A null key throws NullPointerException because
     * the map is a ConcurrentHashMap.
     */
    public <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain(NodeChain.Key<InputData_T, OutputData_T> key) {
        return mNodeChainMap.get(key);
    }

    /**
     * Does nothing if no chain is registered under the key. The chain stays in the map.
     */
    public void deinitialize(NodeChain.Key<ImageBuffer, ImageBuffer> key) {
        Optional.ofNullable(mNodeChainMap.get(key)).ifPresent(NodeChain::deinitialize);
    }

    /**
     * Subclasses set up an already-built chain for one capture, given its mode, image info,
     * capability and extras.
     */
    public abstract void configureNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key, int dynamicShotMode, ImageInfo imageInfo,
                                            CamCapability camCapability, ExtraBundle extra);

    /**
     * Checks only whether the key is present in the given map. It says nothing about whether the
     * chain there is initialized or enabled.
     */
    protected <InputData_T, OutputData_T> boolean containNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        return nodeChainMap.containsKey(key);
    }

    /**
     * Subclasses build the chain for a key. The builders in mCreateNodeChainMap are available to
     * them for this.
     */
    public abstract void createNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> key,
                                         int dynamicShotMode, ImageInfo imageInfo,
                                         CamCapability camCapability);

    /**
     * Returns null when the super night chain has not been registered. The caller picks the
     * generic types, and they are not checked.
     */
    public <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getSuperNightNodeChain() {
        return mNodeChainMap.get(NodeChainKeyContainer.NODE_CHAIN_KEY_SUPER_NIGHT);
    }

    /**
     * Replaces any chain already held under the key. The replaced chain gets no release or
     * deinitialize call from this method.
     */
    protected <InputData_T, OutputData_T> void registerNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key,
            NodeChain<InputData_T, OutputData_T> nodeChain) {
        nodeChainMap.put(key, nodeChain);
    }

    /**
     * Only removes the map entry. The removed chain is not released or deinitialized here.
     */
    protected <InputData_T, OutputData_T> void removeNodeChain(
            Map<NodeChain.Key, NodeChain> nodeChainMap, NodeChain.Key<InputData_T, OutputData_T> key) {
        nodeChainMap.remove(key);
    }
}
