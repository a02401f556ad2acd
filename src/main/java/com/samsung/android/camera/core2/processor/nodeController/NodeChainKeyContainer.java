/*
 * Defines the fixed set of picture node-chain keys and two static lookup tables built from them
 * when the class loads. The first table maps an integer dynamic shot mode to a
 * DynamicShotNodeChainInfo, which pairs a chain key with an optional base node class. The second
 * maps a chain key's name to the MultiFrameNodeBase subclass recorded for that chain. A caller can
 * chain the two lookups: shot mode 81 gives the SUPER_NIGHT key, and that same key's getName()
 * then gives SuperNightNodeBase from the second table. Both tables are shared, mutable,
 * package-visible HashMaps that only the static initializers fill.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the node chain keys and the maps that look them up.
 */
public class NodeChainKeyContainer {

    /**
     * Every key here is typed ImageBuffer in and ImageBuffer out on Node.PORT_TYPE_PICTURE, and
     * the empty braces make each one an instance of its own anonymous subclass of NodeChain.Key.
     * Ids 0 to 20 are the keys the shot-mode table below points at; 0 is the target for shot modes
     * 0 and 46.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE = new NodeChain.Key<ImageBuffer, ImageBuffer>(0, "SINGLE", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MF_HDR = new NodeChain.Key<ImageBuffer, ImageBuffer>(1, "MF_HDR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_LL_HDR = new NodeChain.Key<ImageBuffer, ImageBuffer>(2, "LL_HDR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HIFI_LLS = new NodeChain.Key<ImageBuffer, ImageBuffer>(3, "HIFI_LLS", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SUPER_NIGHT = new NodeChain.Key<ImageBuffer, ImageBuffer>(4, "SUPER_NIGHT", Node.PORT_TYPE_PICTURE) {
    };
    /**
     * SR is the first key in this group whose shot-mode entries carry a base class (SRNodeBase),
     * so getBaseClass() is non-null for its modes 70, 71 and 75.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SR = new NodeChain.Key<ImageBuffer, ImageBuffer>(5, "SR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HIGH_RES = new NodeChain.Key<ImageBuffer, ImageBuffer>(6, "HIGH_RES", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_ALL_IN_FOCUS = new NodeChain.Key<ImageBuffer, ImageBuffer>(7, "ALL_IN_FOCUS", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SIE = new NodeChain.Key<ImageBuffer, ImageBuffer>(8, "SIE", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SS_HDR = new NodeChain.Key<ImageBuffer, ImageBuffer>(9, "SS_HDR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_UW_SR = new NodeChain.Key<ImageBuffer, ImageBuffer>(10, "UW_SR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_RAW_SR = new NodeChain.Key<ImageBuffer, ImageBuffer>(11, "RAW_SR", Node.PORT_TYPE_PICTURE) {
    };
    /**
     * MULTI_UDC is reached from shot modes 140 and 141 but has no entry in the entrance-class map,
     * so a name lookup for it returns null.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MULTI_UDC = new NodeChain.Key<ImageBuffer, ImageBuffer>(12, "MULTI_UDC", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_HYBRID_HDR = new NodeChain.Key<ImageBuffer, ImageBuffer>(13, "HYBRID_HDR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_AI_HIGH_RES = new NodeChain.Key<ImageBuffer, ImageBuffer>(14, "AI_HIGH_RES", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_AEB_HDR = new NodeChain.Key<ImageBuffer, ImageBuffer>(15, "AEB_HDR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FUSION_HIGH_RES = new NodeChain.Key<ImageBuffer, ImageBuffer>(16, "FUSION_HIGH_RES", Node.PORT_TYPE_PICTURE) {
    };
    /**
     * MFRP, PRO_RGB_CONVERSION and MFRP_HIGH_RES each have one shot mode (170, 230 and 171) and,
     * like MULTI_UDC, no entrance class.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MFRP = new NodeChain.Key<ImageBuffer, ImageBuffer>(17, "MFRP", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_PRO_RGB_CONVERSION = new NodeChain.Key<ImageBuffer, ImageBuffer>(18, "PRO_RGB_CONVERSION", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MFRP_HIGH_RES = new NodeChain.Key<ImageBuffer, ImageBuffer>(19, "MFRP_HIGH_RES", Node.PORT_TYPE_PICTURE) {
    };

    /**
     * MACRO_RAW_SR continues the 0-20 run after the blank line and is used by shot mode 250.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_MACRO_RAW_SR = new NodeChain.Key<ImageBuffer, ImageBuffer>(20, "MACRO_RAW_SR", Node.PORT_TYPE_PICTURE) {
    };

    /**
     * The ids jump to 101 here, and none of the keys from 101 up to 202 is referenced by either
     * table in this class.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_BEAUTY = new NodeChain.Key<ImageBuffer, ImageBuffer>(101, "BEAUTY", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_CORRECTION_EFFECT_PROCESSOR = new NodeChain.Key<ImageBuffer, ImageBuffer>(102, "CORRECTION_EFFECT_PROCESSOR", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_BOKEH = new NodeChain.Key<ImageBuffer, ImageBuffer>(103, "SINGLE_BOKEH", Node.PORT_TYPE_PICTURE) {
    };

    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DUAL_BOKEH = new NodeChain.Key<ImageBuffer, ImageBuffer>(104, "DUAL_BOKEH", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_LOCAL_TM = new NodeChain.Key<ImageBuffer, ImageBuffer>(105, "LOCAL_TM", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_WATER_MARK = new NodeChain.Key<ImageBuffer, ImageBuffer>(106, "WATER_MARK", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_UW_DISTORTION = new NodeChain.Key<ImageBuffer, ImageBuffer>(107, "UW_DISTORTION", Node.PORT_TYPE_PICTURE) {
    };
    /**
     * Declared with id 110, the same int id that FILTER_EFFECT_PROCESSOR uses; the two stay
     * separate objects with different names.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_NON_DESTRUCTION = new NodeChain.Key<ImageBuffer, ImageBuffer>(110, "NON_DESTRUCTION", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FILTER_EFFECT_PROCESSOR = new NodeChain.Key<ImageBuffer, ImageBuffer>(110, "FILTER_EFFECT_PROCESSOR", Node.PORT_TYPE_PICTURE) {
    }; // Shares its id with NON_DESTRUCTION

    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_IN_FOCUS = new NodeChain.Key<ImageBuffer, ImageBuffer>(111, "SINGLE_IN_FOCUS", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_FACE_RESTORATION = new NodeChain.Key<ImageBuffer, ImageBuffer>(112, "FACE_RESTORATION", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_SINGLE_UDC = new NodeChain.Key<ImageBuffer, ImageBuffer>(113, "SINGLE_UDC", Node.PORT_TYPE_PICTURE) {
    };

    /**
     * The 200-range keys complete the set of picture keys; they are defined here but not put into
     * the shot-mode or entrance-class tables.
     */
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_ENCODER = new NodeChain.Key<ImageBuffer, ImageBuffer>(200, "ENCODER", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DRAFT_JPEG = new NodeChain.Key<ImageBuffer, ImageBuffer>(201, "DRAFT_JPEG", Node.PORT_TYPE_PICTURE) {
    };
    static final NodeChain.Key<ImageBuffer, ImageBuffer> NODE_CHAIN_KEY_DRAFT_RECOVERY = new NodeChain.Key<ImageBuffer, ImageBuffer>(202, "DRAFT_RECOVERY", Node.PORT_TYPE_PICTURE) {
    };

    // Container for dynamic shot mode node chain map
    static final Map<Integer, DynamicShotNodeChainInfo> DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP = new HashMap<>();

    /**
     * Declared final without an initializer, so Java requires the second static block to assign it
     * exactly once. Each value class must extend MultiFrameNodeBase because of the wildcard bound,
     * which is checked at compile time.
     */
    static final Map<String, Class<? extends MultiFrameNodeBase>> MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP;

    static {
        // This block reads the key constants and the map field, so it has to stay below their
        // declarations: static initializers run in textual order. If any put throws, the catch
        // logs the exception and the puts after it are skipped, leaving the map only partly
        // filled.
        try {
            // Each put builds a fresh DynamicShotNodeChainInfo, so entries never share an info
            // object even when they point at the same key. Every shot mode appears once in this
            // block; a second put with the same mode would silently replace the first, because
            // HashMap.put overwrites.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(0, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SINGLE));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(46, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SINGLE));

            // Shot modes 10 through 15 all map to HIFI_LLS with no base class, so getBaseClass()
            // returns null for them.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(10, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(11, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(12, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(13, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(14, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(15, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIFI_LLS));

            // MF_HDR covers 20 to 29 except 27; get(27) returns null because the mode is absent,
            // not because it maps to a null value.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(20, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(21, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(22, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(23, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(24, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(25, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(26, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(28, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(29, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MF_HDR));
            // AEB_HDR is placed with the MF_HDR group but under mode 200, and it has no base class
            // even though the entrance map lists AebHdrNodeBase for it.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(200, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AEB_HDR));

            // LL_HDR covers 30 to 39 without 36, plus mode 60, which lies outside that range.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(30, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(31, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(32, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(33, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(34, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(35, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(37, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(38, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(39, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(60, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_LL_HDR));

            // The two-argument constructor is used here, so getBaseClass() returns
            // SRNodeBase.class for 70, 71 and 75; the same class is also SR's entrance class
            // below.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(70, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SR, SRNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(71, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SR, SRNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(75, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SR, SRNodeBase.class));

            // UW_SR's base class is UwSRNodeBase, which matches its entrance-map entry.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(130, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_UW_SR, UwSRNodeBase.class));

            // RAW_SR entries carry no base class here, while the entrance map gives SRRawNodeBase
            // for the RAW_SR name; a caller that needs a class for mode 160 must use the name
            // lookup.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(160, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_RAW_SR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(161, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_RAW_SR));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(162, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_RAW_SR));

            // Mode 250 gets MACRO_RAW_SR with a null base class; its entrance class
            // MacroRawSrNodeBase comes only from the name map.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(250, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MACRO_RAW_SR));

            // HIGH_RES is also the target of modes 100 and 101 further down, so four shot modes
            // share this key.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(90, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(91, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGH_RES));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(210, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_FUSION_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(211, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_FUSION_HIGH_RES));

            // Put order does not matter in a HashMap, so 184 appearing between 181 and 182 has no
            // effect on lookups.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(180, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(181, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(184, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(182, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(183, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(185, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_AI_HIGH_RES));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(110, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_ALL_IN_FOCUS));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(150, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SS_HDR));

            // SUPER_NIGHT has the most shot modes in this table: 80 to 88, 45, 49 and 260 to 262.
            // Every one of them carries SuperNightNodeBase.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(80, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(81, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(82, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(83, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(84, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(85, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(86, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            // Modes 45 and 49 sit in the 40s range but still resolve to SUPER_NIGHT, just like the
            // 80s entries above them.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(45, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(49, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(87, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(88, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));

            // The 260-262 group repeats the same key and base class, so any of these modes gives
            // the same chain as mode 80.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(260, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(261, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(262, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SUPER_NIGHT, SuperNightNodeBase.class));


            // HYBRID_HDR covers 190 to 198 without 194, plus 240 to 243, and always carries
            // HybridHdrNodeBase.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(190, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(191, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(192, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(193, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(195, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(196, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(197, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(198, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(240, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(241, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(242, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(243, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HYBRID_HDR, HybridHdrNodeBase.class));

            // MULTI_UDC entries have no base class, and the key is missing from the entrance map,
            // so both lookups give null for these modes.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(140, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MULTI_UDC));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(141, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MULTI_UDC));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(170, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MFRP));

            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(230, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_PRO_RGB_CONVERSION));

            // Mode 171 sits next to MFRP's mode 170 but maps to the separate MFRP_HIGH_RES key.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(171, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_MFRP_HIGH_RES));

            // These two modes reuse the HIGH_RES key from 90 and 91, so they select the same chain
            // and, by name, the same HighResNodeBase entrance class.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(100, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGH_RES));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(101, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_HIGH_RES));

            // SIE is reached from modes 120 to 122 and has no entrance class, so a name lookup for
            // it returns null.
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(120, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SIE));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(121, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SIE));
            DYNAMIC_SHOT_MODE_NODE_CHAIN_KEY_MAP.put(122, new DynamicShotNodeChainInfo(NODE_CHAIN_KEY_SIE));
        } catch (Exception e) {
            // The message is logged under NodeController.TAG, and the exception is swallowed, so
            // class loading goes on with whatever entries were put before the failure.
            CLog.e(NodeController.TAG, "Fail to map BASE NODE CLASS - %s", e);
        }
    }

    static {
        // This table is keyed by each key's getName() string rather than by the key object or its
        // int id. FILTER_EFFECT_PROCESSOR and NON_DESTRUCTION share id 110, which would not matter
        // here because neither is listed. Keys not listed, such as SINGLE, give null from get().
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP = new HashMap<>();
        // This block runs after the shot-mode block and needs no try, so a failure in the earlier
        // block does not stop these puts.
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_MF_HDR.getName(), MfHdrNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_LL_HDR.getName(), LlHdrNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_HIFI_LLS.getName(), HifiLlsNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_SUPER_NIGHT.getName(), SuperNightNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_SR.getName(), SRNodeBase.class);
        // RAW_SR's entrance class is recorded only here, since its shot-mode entries pass no base
        // class.
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_RAW_SR.getName(), SRRawNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_MACRO_RAW_SR.getName(), MacroRawSrNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_HIGH_RES.getName(), HighResNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_FUSION_HIGH_RES.getName(), FusionHighResNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_AI_HIGH_RES.getName(), AiHighResNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_ALL_IN_FOCUS.getName(), AllInFocusNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_SS_HDR.getName(), SsHdrNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_UW_SR.getName(), UwSRNodeBase.class);
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_HYBRID_HDR.getName(), HybridHdrNodeBase.class);
        // AEB_HDR is the last entry; like RAW_SR and MACRO_RAW_SR, its class is found only through
        // this name table.
        MULTI_FAME_NODE_CHAIN_ENTRANCE_NODE_CLASS_MAP.put(NODE_CHAIN_KEY_AEB_HDR.getName(), AebHdrNodeBase.class);
    }

    /**
     * An immutable pair of a node-chain key and an optional class, stored as the value of the
     * shot-mode table and read back through its two getters.
     */
    public static class DynamicShotNodeChainInfo {
        private final NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey;
        /**
         * This stays null when the one-argument constructor is used. Its type is Class<?>, so
         * unlike the entrance map it has no MultiFrameNodeBase bound.
         */
        private final Class<?> baseClass;

        /**
         * Delegates to the two-argument constructor with a null class, so getBaseClass() returns
         * null for entries built this way.
         */
        public DynamicShotNodeChainInfo(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey) {
            this(nodeChainKey, null);
        }

        /**
         * Prints the key's id, not its name, so NON_DESTRUCTION and FILTER_EFFECT_PROCESSOR would
         * print the same 110. It calls nodeChainKey.getId(), so this needs a non-null key even
         * though the constructors accept null.
         */
        @Override
        public String toString() {
            return "DynamicShotNodeChainInfo{"
                    + "nodeChainKey Id=" + nodeChainKey.getId()
                    + ", baseClass="  + baseClass
                    + '}';
        }

        /**
         * Stores both references as given, without copying or checking them; every caller in this
         * class passes a non-null key.
         */
        public DynamicShotNodeChainInfo(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, Class<?> baseClass) {
            this.nodeChainKey = nodeChainKey;
            this.baseClass = baseClass;
        }

        /**
         * Returns the class given at construction, or null for entries built with the one-argument
         * constructor; for example, mode 90 gives null and mode 80 gives SuperNightNodeBase.class.
         */
        public Class<?> getBaseClass() {
            return baseClass;
        }

        /**
         * Returns the same shared static key object, so callers can compare it by identity with
         * the NODE_CHAIN_KEY_ constants or pass its getName() to the entrance-class map.
         */
        public NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey() {
            return nodeChainKey;
        }
    }
}
