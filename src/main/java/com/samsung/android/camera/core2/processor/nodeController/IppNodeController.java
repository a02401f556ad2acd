/*
 * Builds the post-processing NodeChains for captured images and, on each capture, turns their
 * nodes on or off from the capture result and the extra bundle. The constructor fixes the order of
 * the linked post-processing chains and registers creators for the SIE and single UDC chains in
 * mCreateNodeChainMap. createNodeChain must run before configureNodeChain. It creates the
 * post-processing chains and links each to the next. It then creates every other registered chain
 * except NODE_CHAIN_KEY_SINGLE, connects each one to the first post-processing chain, and
 * registers that first chain under NODE_CHAIN_KEY_SINGLE. configureNodeChain initializes the
 * requested chain and then makes one configure call per post-processing chain. release drops the
 * reference to the first chain.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Pair;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.SecEffectProcessorNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * node controller that builds the post-processing NodeChains and configures their nodes per capture.
 */
public class IppNodeController extends NodeController {

    /**
     * Order of this list is the order of the linked post-processing chains; element 0 becomes
     * mFirstPostProcessingNodeChain.
     */
    private final List<NodeChain.Key<ImageBuffer, ImageBuffer>> mConnectPostNodeChainList;

    /**** first NodeChain of the connected post-processing NodeChains.
     * this member will be initialized on createNodeChain method, and released on release method.
     ****/
    private NodeChain<ImageBuffer, ImageBuffer> mFirstPostProcessingNodeChain;

    public IppNodeController(Context context) {
        super(context);

        // Each key here must have a creator in mCreateNodeChainMap when createNodeChain runs,
        // since createPostProcessingNodeChain calls create on the result of get without a null
        // check.
        mConnectPostNodeChainList = Arrays.asList(
            NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS,
            NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC,
            NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM,
            NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION,
            NodeChainKeyContainer.NODE_CHAIN_KEY_NON_DESTRUCTION,
            NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER_EFFECT_PROCESSOR
        );

        // NODE_CHAIN_KEY_SINGLE_UDC is both registered here and listed above, so it is built in
        // the post-processing pass and the later loop in createNodeChain skips it as already
        // present.
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SIE, new CreateNodeChainExecutor(this::createSIENodeChain));
        mCreateNodeChainMap.put(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC, new CreateNodeChainExecutor(this::createSingleUdcNodeChain));
    };

    /**
     * A result whose CONTROL_LENS_DISTORTION_CORRECTION_MODE is 1 initializes the distortion node;
     * a null result, a missing key or any other value deactivates it.
     */
    private void configureDistortionCorrectionNode(TotalCaptureResult result){
        boolean uwType = false;
        if (result != null) {
            Integer distortionCorrectionMode = SemCaptureResult.get(result, SemCaptureResult.CONTROL_LENS_DISTORTION_CORRECTION_MODE);
            // Objects.equals keeps a missing (null) mode from being unboxed.
            if (Objects.equals(1, distortionCorrectionMode)) {
                uwType = true;
            }
        }

        try {
            // Feature support decides which node class is looked up; both are taken from the same
            // UW_DISTORTION chain, and only the UwDistortionNodeBase path checks for null.
            if (NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SWUWDC)) {
                NodeChain<ImageBuffer, ImageBuffer> uwDistortionNodeChain =
                    getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
                UwDistortionCorrectionNode node = uwDistortionNodeChain.getNode(UwDistortionCorrectionNode.class);

                if (uwType) {
                    node.initialize(true);
                } else {
                    node.setActivate(false);
                }
            } else {
                NodeChain<ImageBuffer, ImageBuffer> undistortionModelNodeChain =
                    getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_UW_DISTORTION);
                UwDistortionNodeBase node = undistortionModelNodeChain.getNode(UwDistortionNodeBase.class);

                if (node != null) {
                    if (uwType) {
                        node.initialize(true);
                    } else {
                        node.setActivate(false);
                    }
                }
            }
        }
        catch (IllegalStateException | InvalidOperationException e) {
            // ignored
        }
    }

    /**
     * Missing FILTER_INTENSITY defaults to 10 and missing FILTER_MODE to 0. Example: FILTER_ID set
     * but no FILTER_MODE gives mode 0, so the whole effect chain is disabled.
     */
    private void configureEffectProcessorNode(ExtraBundle extraBundle) {
        ConcurrentHashMap<MakerPrivateKey, Object> makerPrivateControlKeys =
                (ConcurrentHashMap<MakerPrivateKey, Object>) extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        if (makerPrivateControlKeys == null) {
            return;
        }

        Pair<String, String> effectFilter = (Pair<String, String>) makerPrivateControlKeys.get(MakerPrivateKey.FILTER_ID);
        int effectIntensity = (Integer)Optional.ofNullable(makerPrivateControlKeys.get(MakerPrivateKey.FILTER_INTENSITY))
                .orElse(10);
        int effectMode = (Integer)Optional.ofNullable(makerPrivateControlKeys.get(MakerPrivateKey.FILTER_MODE))
                .orElse(0);

        NodeChain<ImageBuffer, ImageBuffer> effectProcessorNodeChain =
            getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_FILTER_EFFECT_PROCESSOR);

        // A mode of 0 or an absent filter id disables the chain instead of only deactivating its
        // node.
        if (effectFilter == null || effectFilter.first == null || effectMode == 0) {
            effectProcessorNodeChain.enableNodeChain(false);
            return;
        }

        CLog.i(TAG, "IppNodeController - configureEffectProcessorNode EffectProcessorNode FilterID : "
                + effectFilter + ", Intensity : " + effectIntensity + ", Mode " + effectMode);
        try {
            // The chain is initialized before its node is fetched and given mode, filter and
            // intensity; the chain is enabled only after all of these succeed.
            effectProcessorNodeChain.initialize(false);
            SecEffectProcessorNode effectProcessorNode = effectProcessorNodeChain.getNode(SecEffectProcessorNode.class);
            effectProcessorNode.setEffectMode(SecEffectProcessorNode.EffectMode.from(effectMode));
            effectProcessorNode.setEffectFilter(effectFilter.first, effectFilter.second, effectIntensity);
            effectProcessorNode.setActivate(true);
            effectProcessorNodeChain.enableNodeChain(true);
        } catch (IllegalStateException | InvalidOperationException e) {
            // Any failure while setting up leaves the effect chain disabled for this capture.
            effectProcessorNodeChain.enableNodeChain(false);
        }
    }

    private void configureLocaltmNode(TotalCaptureResult result){
        boolean needLocalTm = false;
        try {
            NodeChain<ImageBuffer, ImageBuffer> localTmNodeChain =
                getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_LOCAL_TM);
            LocaltmNodeBase node = localTmNodeChain.getNode(LocaltmNodeBase.class);

            if (result != null) {
                // A missing dynamic-shot hint counts as 0 and is passed to DynamicShotUtils, which
                // decides whether local tone mapping is needed.
                int dynamicshotHint = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
                        .orElse(0);
                needLocalTm = DynamicShotUtils.getDsExtraInfoNeedLTM(dynamicshotHint);
            }

            if (needLocalTm) {
                node.initialize(true);
            } else {
                node.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignored
        }
    }

    /**
     * Only the NODE_CHAIN_KEY_ALL_IN_FOCUS key initializes the single-in-focus node; every other
     * key deactivates it.
     */
    private void configureSingleInFocusNode(NodeChain.Key<ImageBuffer, ImageBuffer> key) {
        try {
            NodeChain<ImageBuffer, ImageBuffer> singleNodeChain =
                getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_IN_FOCUS);
            SingleInFocusNodeBase node = singleNodeChain.getNode(SingleInFocusNodeBase.class);

            if (key == NodeChainKeyContainer.NODE_CHAIN_KEY_ALL_IN_FOCUS) {
                node.initialize(true, true);
            } else {
                node.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignored
        }
    }

    private void configureSingleUdcNode(TotalCaptureResult result){
        boolean needSingleUdc = false;
        try {
            NodeChain<ImageBuffer, ImageBuffer> singleUdcNodeChain =
                getNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC);
            SecUdcNodeBase node = singleUdcNodeChain.getNode(SecUdcNodeBase.class);

            if (result != null) {
                int dynamicshotHint = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
                        .orElse(0);
                // Same hint handling as local tone mapping, but DynamicShotUtils decides whether
                // single-frame UDC restoration is needed.
                needSingleUdc = DynamicShotUtils.getDsExtraInfoSingleUdc(dynamicshotHint);
            }

            if (needSingleUdc) {
                node.initialize(true);
            } else {
                node.setActivate(false);
            }
        } catch (IllegalStateException | InvalidOperationException e) {
            // ignored
        }
    }

    /**
     * The head chain is created and registered first, so the loop skips it through
     * containNodeChain. Each later new chain is appended after the previous one. With an empty
     * mNodeChainMap this gives SINGLE_IN_FOCUS, SINGLE_UDC, LOCAL_TM, UW_DISTORTION,
     * NON_DESTRUCTION, FILTER_EFFECT_PROCESSOR in that order.
     */
    private void createPostProcessingNodeChain(CamCapability capability){
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = null;

        nodeChain = mCreateNodeChainMap.get(mConnectPostNodeChainList.get(0)).create(capability);
        registerNodeChain(mNodeChainMap, mConnectPostNodeChainList.get(0), nodeChain);
        mFirstPostProcessingNodeChain = nodeChain;

        for (NodeChain.Key<ImageBuffer, ImageBuffer> key : mConnectPostNodeChainList) {
            // A key already in mNodeChainMap is neither recreated nor linked into the sequence.
            if (containNodeChain(mNodeChainMap, key)) { continue; }

            NodeChain<ImageBuffer, ImageBuffer> tempNodeChain = mCreateNodeChainMap.get(key).create(capability);

            registerNodeChain(mNodeChainMap, key, tempNodeChain);

            /** append to the NodeChains starting at mFirstPostProcessingNodeChain */
            nodeChain.connectNodeChain(tempNodeChain);
            // Moving the tail makes the next chain connect after this one rather than after the
            // head.
            nodeChain = tempNodeChain;
        }
    }

    /**
     * Single-node chain holding the SIE node on the picture port.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSIENodeChain(
       CamCapability capability
    ) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SIE);
        SIENodeBase commonSIENode = NodeFactory.create(SIENodeBase.class, new SIENodeBase.SIEInitParam(capability), new SIENodeBase.NodeCallback() {
            @Override
            public void onError(ExtraBundle bundle) {
                // Errors reported by the node are raised as InvalidOperationException carrying the
                // chain id and the sequence id of the failing bundle.
                throw new InvalidOperationException(String.format(Locale.UK,
                    "error occurred in sIENode which is in nodeChain(key id: %d) with sequence(id %d)",
                    NodeChainKeyContainer.NODE_CHAIN_KEY_SIE.getId(), getProcessSequenceId(bundle)));
            }

            @Override
            public void onProgress(ExtraBundle bundle, int progress) { }
        });
        nodeChain.addNode(commonSIENode, SIENodeBase.class, Node.PORT_TYPE_PICTURE);

        return nodeChain;
    }

    /**
     * Single-node chain holding a UDC node set to single YUV frame restoration type 1 on the
     * picture port; node errors are raised as InvalidOperationException.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createSingleUdcNodeChain(CamCapability capability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE_UDC);
        SecUdcNodeBase commonSecUdcNode = NodeFactory.create(
            SecUdcNodeBase.class,
            new SecUdcNodeBase.SecUdcInitParam(capability, SecUdcNodeBase.RestorationType.SINGLE_YUV_FRAME_RESTORATION_TYPE_1),
            new SecUdcNodeBase.NodeCallback() {
                @Override
                public void onError(ExtraBundle bundle) {
                    throw new InvalidOperationException("Error occurred in Udc node");
                }

                @Override
                public void onProgress (ExtraBundle bundle, int progress) {}
            });
        nodeChain.addNode(commonSecUdcNode, SecUdcNodeBase.class, Node.PORT_TYPE_PICTURE);

        return nodeChain;
    }

    /**
     * imageInfo and nodeArg are dereferenced by the steps below, so both must be non-null. The
     * capture result from imageInfo drives local tone mapping, distortion correction and single
     * UDC, while the key drives single-in-focus.
     */
    @Override
    public void configureNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, int sequenceId,
                                   ImageInfo imageInfo, CamCapability capability, ExtraBundle nodeArg
    ) {
        CLog.i(CLog.PERFORMANCE_TAG, "IppNodeController - configureNodeChain E : nodeChainKey = " + nodeChainKey.getName());
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = getNodeChain(mNodeChainMap, nodeChainKey);

        // The SINGLE key maps to the head post-processing chain, whose nodes are initialized or
        // deactivated one by one below instead of all at once.
        if (nodeChain != null &&
            NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE != nodeChainKey &&
            !nodeChain.isInitialized()) {
            try {
                // An IllegalStateException here is swallowed and the per-node configuration still
                // runs.
                nodeChain.initialize(true, true);
            } catch (IllegalStateException e) { /* do nothing */ }
        }

        configureSingleInFocusNode(nodeChainKey);
        configureLocaltmNode(imageInfo.getCaptureResult());
        configureDistortionCorrectionNode(imageInfo.getCaptureResult());
        configureNonDestructionNodeChain(sequenceId, imageInfo, capability, nodeArg);
        configureEffectProcessorNode(nodeArg);
        configureSingleUdcNode(imageInfo.getCaptureResult());

        CLog.i(CLog.PERFORMANCE_TAG,"IppNodeController - configureNodeChain X");
    }

    @Override
    public void createNodeChain(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, int dynamicShotMode,
                                ImageInfo imageInfo, CamCapability capability
    ) {
        CLog.i(CLog.PERFORMANCE_TAG, "IppNodeController - createNodeChain E");

        // create post-processing node chains
        createPostProcessingNodeChain(capability);

        // create all nodeChain in mCreateNodeChainMap except NODE_CHAIN_KEY_SINGLE
        mCreateNodeChainMap.keySet().forEach( key -> {
            // SINGLE is skipped because it is registered to the head chain afterwards. Chains
            // already built in the post-processing pass are skipped too. Each new chain, such as
            // SIE, is connected to the head so its output passes through the post-processing
            // chains.
            if ((key != NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE) &&
                !containNodeChain(mNodeChainMap, key)) {
                NodeChain<ImageBuffer, ImageBuffer> tempNodeChain =
                        Objects.requireNonNull(mCreateNodeChainMap.get(key), String.format(Locale.UK, "mCreateNodeChainMap.get(%s) is null.", key.getName()))
                                .create(capability);
                registerNodeChain(mNodeChainMap, key, tempNodeChain);
                tempNodeChain.connectNodeChain(mFirstPostProcessingNodeChain);
            }
        });

        // Registering the head last makes a lookup of NODE_CHAIN_KEY_SINGLE return the first
        // post-processing chain itself.
        registerNodeChain(mNodeChainMap, NodeChainKeyContainer.NODE_CHAIN_KEY_SINGLE, mFirstPostProcessingNodeChain);

        CLog.i(CLog.PERFORMANCE_TAG, "IppNodeController - createNodeChain X");
    }

    @Override
    public void release() {
        super.release();
        // Cleared so the head is rebuilt by the next createNodeChain call.
        mFirstPostProcessingNodeChain = null;
    }
}
