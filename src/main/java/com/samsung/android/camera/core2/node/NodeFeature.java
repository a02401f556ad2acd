/*
 * Maps short feature keys to node classes, which are loaded by reflection when each enum is first
 * used. NodeFeatureGroup ties a group key such as "mfrp" to a base node class and, for most
 * groups, a dummy node class, and it can be searched by key or by base class. NodeFeatureVersion
 * ties a longer three-part dotted key to one concrete node class and a list of Property flags.
 * Both lookups scan values() in declaration order and return the first match or null. Every class
 * name listed must be loadable, or the enum that holds it cannot be initialized at all.
 */
package com.samsung.android.camera.core2.node;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds no instance state and acts as a namespace for the class-name constants and the two nested
 * enums. The enums read the private constants directly because nested types share the outer
 * class's private access.
 */
public class NodeFeature {
    /**
     * Each constant is a fully qualified class name that an enum constructor below passes to
     * Class.forName, so a misspelled or moved class fails during enum initialization rather than
     * at compile time. Names ending in BASE_NODE supply a group's baseNodeClass and names ending
     * in DUMMY_NODE its dummyNodeClass. The remaining names are version targets, and two of them
     * also serve as a group's base class.
     */
    private static final String AEB_HDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase";
    private static final String AEB_HDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.AebHdrDummyNode";
    private static final String AI_HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase";
    private static final String AI_HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.AiHighResDummyNode";
    private static final String ALL_IN_FOCUS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase";
    private static final String ALL_IN_FOCUS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusDummyNode";
    private static final String ARC_V1_AEB_HDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aebHdr.arcsoft.v1.ArcAebHdrNode";
    private static final String ARC_V1_ALL_IN_FOCUS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.allInFocus.arcsoft.v1.ArcAllInFocusNode";
    private static final String ARC_V1_FACE_ALIGNMENT_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.arcsoft.v1.ArcFaceAlignmentNode";
    private static final String ARC_V1_FACE_LANDMARK_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v1.ArcFaceLandmarkNode";
    private static final String ARC_V1_FACE_RESTORATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.arcsoft.v1.ArcFaceRestoNode";
    private static final String ARC_V1_FR_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.arcsoft.v1.ArcFRTrackingNode";
    private static final String ARC_V1_FUSION_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.v1.ArcFusionHighResNode";
    private static final String ARC_V1_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.arcsoft.v1.ArcHighResNode";
    private static final String ARC_V1_HYBRID_HDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.arcsoft.v1.ArcHybridHdrNode";
    private static final String ARC_V1_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v1.ArcLlHdrNode";
    private static final String ARC_V1_MACRO_RAW_SR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.arcsoft.v1.ArcMacroRawSrNode";
    private static final String ARC_V1_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v1.ArcMfHdrNode";
    private static final String ARC_V1_SIE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.arcsoft.v1.ArcSIENode";
    private static final String ARC_V1_SSHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.arcsoft.v1.ArcSsHdrNode";
    private static final String ARC_V1_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v1.ArcSRRawNode";
    /**
     * Referenced twice: as the base class of the SWUWDC group and as the target of that group's
     * version entry. For this class, find(Class) therefore returns SWUWDC even though it is also a
     * version's concrete node.
     */
    private static final String ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.UwDistortionCorrectionNode";
    private static final String ARC_V1_UW_SUPER_RESOLUTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.arcsoft.v1.ArcUwSRNode";
    private static final String ARC_V2_FACE_LANDMARK_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v2.ArcFaceLandmarkNode";
    private static final String ARC_V2_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.arcsoft.v2.ArcHighResNode";
    private static final String ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v2.ArcHumanTrackingNode";
    private static final String ARC_V2_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v2.ArcMfHdrNode";
    private static final String ARC_V2_SUPER_RESOLUTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.arcsoft.v2.ArcSRNode";
    private static final String ARC_V2_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2.ArcSRRawNode";
    private static final String ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v3.ArcHumanTrackingNode";
    private static final String ARC_V3_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v3.ArcLlHdrNode";
    private static final String ARC_V3_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v3.ArcMfHdrNode";
    private static final String ARC_V3_SUPER_NIGHT_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.arcsoft.v3.ArcSuperNightNode";
    private static final String ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.arcsoft.v4.ArcHumanTrackingNode";
    private static final String ARC_V4_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.arcsoft.v4.ArcLlHdrNode";
    private static final String ARC_V4_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.arcsoft.v4.ArcMfHdrNode";
    private static final String BEAUTY_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.BeautyNodeBase";
    private static final String BEAUTY_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.BeautyDummyNode";
    private static final String DUAL_BOKEH_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase";
    private static final String DUAL_BOKEH_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.DualBokehDummyNode";
    private static final String EVENT_DETECTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase";
    private static final String EVENT_DETECTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.EventDetectDummyNode";
    private static final String EXTERNAL_JPEG_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.jpeg.ExternalJpegNode";
    private static final String FACE_ALIGNMENT_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase";
    private static final String FACE_ALIGNMENT_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentDummyNode";
    private static final String FACE_LANDMARK_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase";
    private static final String FACE_LANDMARK_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkDummyNode";
    private static final String FACE_RESTORATION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase";
    private static final String FACE_RESTORATION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.faceRestoration.FaceRestoDummyNode";
    private static final String FACIAL_ATTRIBUTE_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase";
    private static final String FACIAL_ATTRIBUTE_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.FacialAttrDummyNode";
    private static final String FR_TRACKING_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase";
    private static final String FR_TRACKING_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fRTracking.FRTrackingDummyNode";
    private static final String FUSION_HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase";
    private static final String FUSION_HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResDummyNode";
    private static final String HIFILLS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase";
    private static final String HIFILLS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.HifiLlsDummyNode";
    private static final String HIGH_RES_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.HighResNodeBase";
    private static final String HIGH_RES_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.highRes.HighResDummyNode";
    private static final String HUMAN_SEGMENTATION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase";
    private static final String HUMAN_TRACKING_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase";
    private static final String HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanTracking.HumanTrackingDummyNode";
    /**
     * One of six constants declared public while all others are private. Code outside this class
     * can use these six base-class names directly, for example to compare against a group's base
     * class or to load it by name.
     */
    public static final String HYBRID_HDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase";
    private static final String HYBRID_HDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hybridHdr.HybridHdrDummyNode";
    private static final String JPEG_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.jpeg.JpegNodeBase";
    private static final String LLHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase";
    private static final String LLHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.LlHdrDummyNode";
    private static final String LOCAL_TM_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase";
    private static final String LOCAL_TM_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.LocaltmDummyNode";
    private static final String MACRO_RAW_SR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase";
    private static final String MACRO_RAW_SR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrDummyNode";
    private static final String MFHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase";
    private static final String MFHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.MfHdrDummyNode";
    public static final String MFRP_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase";
    private static final String MFRP_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.MfrpDummyNode";
    private static final String MPI_V1_HIFILLS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.hifills.mpi.v1.MpiHifiLlsNode";
    private static final String MPI_V1_LLHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.llhdr.mpi.v1.MpiLlHdrNode";
    private static final String MPI_V1_MFHDR_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfhdr.mpi.v1.MpiMfHdrNode";
    private static final String MPI_V1_MFRP_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.mfrp.mpi.v1.MpiMfrpNode";
    private static final String MPI_V1_PRO_RGB_CONVERSION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1.ProRgbConversionNode";
    private static final String MPI_V2_SUPER_NIGHT_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.mpi.v2.MpiSuperNightNode";
    private static final String PANORAMA_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.panorama.PanoramaNodeBase";
    private static final String PANORAMA_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.panorama.PanoramaNode";
    public static final String PRO_RGB_CONVERSION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase";
    private static final String PRO_RGB_CONVERSION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionDummyNode";
    private static final String SALIENCY_FOOD_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase";
    private static final String SALIENCY_FOOD_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodDummyNode";
    private static final String SCENE_DETECTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase";
    private static final String SCENE_DETECTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionDummyNode";
    private static final String SEC_FACIAL_ATTRIBUTE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.facialAttribute.samsung.v1.FacialAttrNode";
    private static final String SEC_V1_AI_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.samsung.v1.SecAiHighResNode";
    private static final String SEC_V1_DUAL_BOKEH_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.dualBokeh.samsung.v1.SecDualBokehNode";
    private static final String SEC_V1_EVENT_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.samsung.v1.SecEventDetectNode";
    private static final String SEC_V1_HUMAN_SEGMENTATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.samsung.v1.SecHumanSegmentationNode";
    private static final String SEC_V1_LOCAL_TM_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.localtm.samsung.v1.SecLocaltmNode";
    private static final String SEC_V1_SALIENCY_FOOD_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.food.saliencyFood.samsung.v1.SecSaliencyFoodNode";
    /**
     * Although it is named like a concrete node rather than a base, this class is the
     * baseNodeClass of SELFIE_CORRECTION and also the target of that group's version entry. For
     * that feature, the group's base class and the version's target are therefore the same Class
     * object.
     */
    private static final String SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.SecSelfieCorrectionNode";
    private static final String SEC_V1_SINGLE_BOKEH_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.samsung.v1.SecSingleBokehNode";
    private static final String SEC_V1_UDC_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.v1.SecUdcNode";
    private static final String SEC_V1_UW_DISTORTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.samsung.v1.UwDistortionNode";
    private static final String SEC_V2_AI_HIGH_RES_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.aiHighRes.samsung.v2.SecAiHighResNode";
    private static final String SEC_V2_EVENT_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.eventDetection.samsung.v2.SecEventDetectNode";
    private static final String SEC_V2_HUMAN_SEGMENTATION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.humanSegmentation.samsung.v2.SecHumanSegmentationNode";
    private static final String SEC_V2_SINGLE_BOKEH_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.samsung.v2.SecSingleBokehNode";
    private static final String SEC_V4_BEAUTY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.beauty.samsung.v4.SecBeautyNode";
    private static final String SIE_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase";
    private static final String SIE_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.socialImgEnhance.SIEDummyNode";
    private static final String SINGLE_BOKEH_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase";
    private static final String SINGLE_BOKEH_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleBokeh.SingleBokehDummyNode";
    private static final String SINGLE_IN_FOCUS_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase";
    private static final String SINGLE_IN_FOCUS_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusDummyNode";
    private static final String SMART_SCAN_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase";
    private static final String SMART_SCAN_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.SmartScanDummyNode";
    private static final String SRCB_V2_SMART_SCAN_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.smartScan.samsung.v2.SrcbSmartScanNode";
    private static final String SRIB_SCENE_DETECTION_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sceneDetection.samsung.v1.SribSceneDetectionNode";
    private static final String SR_V1_SINGLE_IN_FOCUS_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.singleInFocus.samsung.v1.SrSingleInFocusNode";
    private static final String SSHDR_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase";
    private static final String SSHDR_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.sshdr.SsHdrDummyNode";
    public static final String SUPER_NIGHT_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase";
    private static final String SUPER_NIGHT_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superNight.SuperNightDummyNode";
    public static final String SUPER_RESOLUTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.SRNodeBase";
    private static final String SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolution.SRDummyNode";
    private static final String SUPER_RESOLUTION_RAW_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase";
    private static final String SUPER_RESOLUTION_RAW_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.superResolutionRaw.SRRawDummyNode";
    private static final String UDC_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase";
    private static final String UDC_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.udc.samsung.SecUdcDummyNode";
    private static final String UW_DISTORTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase";
    private static final String UW_DISTORTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwDistortion.UwDistortionDummyNode";
    public static final String UW_SUPER_RESOLUTION_BASE_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase";
    private static final String UW_SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME = "com.samsung.android.camera.core2.node.uwSuperResolution.UwSRDummyNode";

    /**
     * Flags that a version entry may carry in its propertyList. Exactly three version entries
     * carry a flag, and each of them carries SUPPORT_INCOMPLETE_MERGE; every other entry has an
     * empty list.
     */
    public enum Property {
        /**
         * The only flag defined. Adding another constant here does not change any entry until it
         * is passed to a three-argument NodeFeatureVersion constructor.
         */
        SUPPORT_INCOMPLETE_MERGE
    }

    /**
     * Each constant binds a group key to its base node class and optional dummy node class.
     * Class.forName(String) also initializes the named class, so the first touch of any constant
     * (even values()) runs the static initializers of every listed base and dummy class. If any
     * one name fails to load, the whole enum becomes unusable, not just that constant.
     */
    public enum NodeFeatureGroup {
        /**
         * The string given first is the key that find(String) compares against. equals is
         * case-sensitive, so callers must pass it exactly as written here.
         */
        AEBHDR("aebhdr", AEB_HDR_BASE_NODE_CLASS_NAME, AEB_HDR_DUMMY_NODE_CLASS_NAME),
        AIMODE("aimode", AI_HIGH_RES_BASE_NODE_CLASS_NAME, AI_HIGH_RES_DUMMY_NODE_CLASS_NAME),
        ALL_IN_FOCUS("all_in_focus", ALL_IN_FOCUS_BASE_NODE_CLASS_NAME, ALL_IN_FOCUS_DUMMY_NODE_CLASS_NAME),
        BEAUTY("beauty", BEAUTY_BASE_NODE_CLASS_NAME, BEAUTY_DUMMY_NODE_CLASS_NAME),
        DUAL_BOKEH("dual_bokeh", DUAL_BOKEH_BASE_NODE_CLASS_NAME, DUAL_BOKEH_DUMMY_NODE_CLASS_NAME),
        EVENT_DETECTION("event_detection", EVENT_DETECTION_BASE_NODE_CLASS_NAME, EVENT_DETECTION_DUMMY_NODE_CLASS_NAME),
        FACE_ALIGNMENT("face_alignment", NodeFeature.FACE_ALIGNMENT_BASE_NODE_CLASS_NAME, NodeFeature.FACE_ALIGNMENT_DUMMY_NODE_CLASS_NAME),
        FACE_LANDMARK("face_landmark", NodeFeature.FACE_LANDMARK_BASE_NODE_CLASS_NAME, NodeFeature.FACE_LANDMARK_DUMMY_NODE_CLASS_NAME),
        FACIAL_ATTRIBUTE("facial_attribute", NodeFeature.FACIAL_ATTRIBUTE_BASE_NODE_CLASS_NAME, NodeFeature.FACIAL_ATTRIBUTE_DUMMY_NODE_CLASS_NAME),
        FACIAL_RESTORATION("facial_restoration", NodeFeature.FACE_RESTORATION_BASE_NODE_CLASS_NAME, NodeFeature.FACE_RESTORATION_DUMMY_NODE_CLASS_NAME),
        FOOD("food", NodeFeature.SALIENCY_FOOD_BASE_NODE_CLASS_NAME, NodeFeature.SALIENCY_FOOD_DUMMY_NODE_CLASS_NAME),
        FR_TRACKING("fr_tracking", NodeFeature.FR_TRACKING_BASE_NODE_CLASS_NAME, NodeFeature.FR_TRACKING_DUMMY_NODE_CLASS_NAME),
        FUSION_HIGH_RES("fusion_high_res", NodeFeature.FUSION_HIGH_RES_BASE_NODE_CLASS_NAME, NodeFeature.FUSION_HIGH_RES_DUMMY_NODE_CLASS_NAME),
        HIFILLS("hifills", NodeFeature.HIFILLS_BASE_NODE_CLASS_NAME, NodeFeature.HIFILLS_DUMMY_NODE_CLASS_NAME),
        HIGH_RES("high_res", NodeFeature.HIGH_RES_BASE_NODE_CLASS_NAME, NodeFeature.HIGH_RES_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING("human_tracking", NodeFeature.HUMAN_TRACKING_BASE_NODE_CLASS_NAME, NodeFeature.HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        /**
         * HUMAN_TRACKING and its three sibling groups share the same base and dummy classes.
         * find(Class), given that base class, returns HUMAN_TRACKING because it is the earliest of
         * the four in declaration order. The body, face and hand groups can only be reached
         * through find(String).
         */
        HUMAN_TRACKING_BODY("human_tracking_body", NodeFeature.HUMAN_TRACKING_BASE_NODE_CLASS_NAME, NodeFeature.HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE("human_tracking_face", NodeFeature.HUMAN_TRACKING_BASE_NODE_CLASS_NAME, NodeFeature.HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND("human_tracking_hand", NodeFeature.HUMAN_TRACKING_BASE_NODE_CLASS_NAME, NodeFeature.HUMAN_TRACKING_DUMMY_NODE_CLASS_NAME),
        /**
         * Uses the two-argument constructor, so dummyNodeClass stays null. The same holds for
         * JPEG, PANORAMA, SELFIE_CORRECTION and SWUWDC, and any reader of dummyNodeClass has to
         * expect null for these five groups.
         */
        HUMAN_SEGMENTATION("human_segmentation", NodeFeature.HUMAN_SEGMENTATION_BASE_NODE_CLASS_NAME),
        HYBRIDHDR("hybridhdr", NodeFeature.HYBRID_HDR_BASE_NODE_CLASS_NAME, NodeFeature.HYBRID_HDR_DUMMY_NODE_CLASS_NAME),
        IMAGE_ENHANCE("image_enhance", NodeFeature.SIE_BASE_NODE_CLASS_NAME, NodeFeature.SIE_DUMMY_NODE_CLASS_NAME),
        JPEG("jpeg", NodeFeature.JPEG_BASE_NODE_CLASS_NAME),
        LLHDR("llhdr", NodeFeature.LLHDR_BASE_NODE_CLASS_NAME, NodeFeature.LLHDR_DUMMY_NODE_CLASS_NAME),
        LOCALTM("localtm", NodeFeature.LOCAL_TM_BASE_NODE_CLASS_NAME, NodeFeature.LOCAL_TM_DUMMY_NODE_CLASS_NAME),
        MFHDR("mfhdr", NodeFeature.MFHDR_BASE_NODE_CLASS_NAME, NodeFeature.MFHDR_DUMMY_NODE_CLASS_NAME),
        MFRP("mfrp", NodeFeature.MFRP_BASE_NODE_CLASS_NAME, NodeFeature.MFRP_DUMMY_NODE_CLASS_NAME),
        PANORAMA("panorama", NodeFeature.PANORAMA_BASE_NODE_CLASS_NAME),
        SCENE_DETECTION("scene_detection", NodeFeature.SCENE_DETECTION_BASE_NODE_CLASS_NAME, NodeFeature.SCENE_DETECTION_DUMMY_NODE_CLASS_NAME),
        SELFIE_CORRECTION("selfie_correction", NodeFeature.SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME),
        SINGLE_BOKEH("single_bokeh", NodeFeature.SINGLE_BOKEH_BASE_NODE_CLASS_NAME, NodeFeature.SINGLE_BOKEH_DUMMY_NODE_CLASS_NAME),
        SINGLE_IN_FOCUS("single_in_focus", NodeFeature.SINGLE_IN_FOCUS_BASE_NODE_CLASS_NAME, NodeFeature.SINGLE_IN_FOCUS_DUMMY_NODE_CLASS_NAME),
        SMART_SCAN("smart_scan", NodeFeature.SMART_SCAN_BASE_NODE_CLASS_NAME, NodeFeature.SMART_SCAN_DUMMY_NODE_CLASS_NAME),
        SSHDR("sshdr", NodeFeature.SSHDR_BASE_NODE_CLASS_NAME, NodeFeature.SSHDR_DUMMY_NODE_CLASS_NAME),
        SUPER_NIGHT("super_night", NodeFeature.SUPER_NIGHT_BASE_NODE_CLASS_NAME, NodeFeature.SUPER_NIGHT_DUMMY_NODE_CLASS_NAME),
        SUPER_RESOLUTION("super_resolution", NodeFeature.SUPER_RESOLUTION_BASE_NODE_CLASS_NAME, NodeFeature.SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME),
        SUPER_RESOLUTION_RAW("super_resolution_raw", NodeFeature.SUPER_RESOLUTION_RAW_BASE_NODE_CLASS_NAME, NodeFeature.SUPER_RESOLUTION_RAW_DUMMY_NODE_CLASS_NAME),
        MACRO_RAW_SR("macro_raw_sr", NodeFeature.MACRO_RAW_SR_BASE_NODE_CLASS_NAME, NodeFeature.MACRO_RAW_SR_DUMMY_NODE_CLASS_NAME),
        SWLDC("swldc", NodeFeature.UW_DISTORTION_BASE_NODE_CLASS_NAME, NodeFeature.UW_DISTORTION_DUMMY_NODE_CLASS_NAME),
        SWUWDC("swuwdc", NodeFeature.ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME),
        UDC_RESTORATION("udc_restoration", NodeFeature.UDC_BASE_NODE_CLASS_NAME, NodeFeature.UDC_DUMMY_NODE_CLASS_NAME),
        UW_SUPER_RESOLUTION("uw_super_resolution", NodeFeature.UW_SUPER_RESOLUTION_BASE_NODE_CLASS_NAME, NodeFeature.UW_SUPER_RESOLUTION_DUMMY_NODE_CLASS_NAME),
        /**
         * The key does not always echo the constant name. Here find("pro_single_rgb") returns
         * PRO_RGB_CONVERSION, while find("pro_rgb_conversion") returns null; likewise AIMODE
         * points at the AI high-res classes and IMAGE_ENHANCE at the SIE classes.
         */
        PRO_RGB_CONVERSION("pro_single_rgb", NodeFeature.PRO_RGB_CONVERSION_BASE_NODE_CLASS_NAME, NodeFeature.PRO_RGB_CONVERSION_DUMMY_NODE_CLASS_NAME);
        
        /**
         * Non-null for every constant, since Class.forName either returns a class or throws.
         * find(Class) relies on this when it calls equals without a null check.
         */
        final Class<?> baseNodeClass;
        /**
         * Null exactly for the constants built with the two-argument constructor; otherwise it is
         * the loaded dummy class.
         */
        final Class<?> dummyNodeClass;
        /**
         * The keys as declared are distinct, so find(String) has at most one match. If a duplicate
         * key were added, the later constant could never be found by key, because the scan stops
         * at the first match.
         */
        final String featureLibName;

        /**
         * Delegates with a null dummy name; the main constructor tests for that null before it
         * would call Class.forName.
         */
        NodeFeatureGroup(String featureLibName, String baseNodeClassName) {
            this(featureLibName, baseNodeClassName, null);
        }

        /**
         * All three final fields are assigned inside the try. Java accepts this because the catch
         * block always throws, so no constant can finish construction with a field left
         * unassigned.
         */
        NodeFeatureGroup(String featureLibName, String baseNodeClassName, String dummyNodeClassName) {
            try {
                this.featureLibName = featureLibName;
                // Class.forName(String) uses this class's loader and initializes the target. An
                // exception thrown from the target's static initializer surfaces as an Error,
                // which the ClassNotFoundException catch below does not intercept.
                this.baseNodeClass = Class.forName(baseNodeClassName);
                // The ternary keeps a null dummy name from reaching Class.forName, which would not
                // accept it.
                this.dummyNodeClass = dummyNodeClassName != null ? Class.forName(dummyNodeClassName) : null;
            } catch (ClassNotFoundException e) {
                // Converts the checked exception into an unchecked one, because enum constructors
                // cannot declare checked exceptions. Thrown here, it aborts static initialization
                // of NodeFeatureGroup: the first access gets ExceptionInInitializerError and later
                // accesses get NoClassDefFoundError.
                throw new IllegalArgumentException("Fail to get base/dummy node class " + e);
            }
        }

        /**
         * Scans constants in declaration order and compares each key exactly. It returns null for
         * an unknown key and also for a null argument, because group.featureLibName.equals(null)
         * is false. Example: find("mfrp") returns MFRP, while find("MFRP") and find("mfrp.mpi.v1")
         * both return null.
         */
        static NodeFeatureGroup find(String featureLibName) {
            // values() hands back a fresh copy of the constant array on each call, so each lookup
            // allocates and walks all the groups linearly.
            return Arrays.stream(values()).filter(group -> {
                return group.featureLibName.equals(featureLibName);
            }).findFirst().orElse(null);
        }

        /**
         * Compares only baseNodeClass, never dummyNodeClass, and ignores subclassing. A dummy or
         * concrete node class returns null unless that exact class is some group's base, as with
         * SELFIE_CORRECTION and SWUWDC. A null argument also returns null.
         */
        static NodeFeatureGroup find(Class<?> nodeClass) {
            return Arrays.stream(values()).filter(group -> {
                // Class.equals is identity, so a class with the same name but loaded by a
                // different class loader does not match.
                return group.baseNodeClass.equals(nodeClass);
            }).findFirst().orElse(null);
        }
    }

    /**
     * Package-private, unlike NodeFeatureGroup. Each constant binds a versioned key to one
     * concrete node class and a property list. Several keys may share one class: for each version
     * number, the four human-tracking keys (plain, body, face, hand) all point to the same
     * tracking node class. As with the group enum, every target is loaded and initialized together
     * on first use.
     */
    enum NodeFeatureVersion {
        /**
         * Every key has three dot-separated parts, and the first part matches a NodeFeatureGroup
         * key in all entries except the external JPEG one. find(String) compares the whole key, so
         * the parts are never split in this class.
         */
        AEBHDR_ARCSOFT_V1("aebhdr.arcsoft.v1", ARC_V1_AEB_HDR_NODE_CLASS_NAME),
        AIMODE_SAMSUNG_V1("aimode.samsung.v1", SEC_V1_AI_HIGH_RES_NODE_CLASS_NAME),
        AIMODE_SAMSUNG_V2("aimode.samsung.v2", SEC_V2_AI_HIGH_RES_NODE_CLASS_NAME),
        ALL_IN_FOCUS_ARCSOFT_V1("all_in_focus.arcsoft.v1", ARC_V1_ALL_IN_FOCUS_NODE_CLASS_NAME),
        BEAUTY_SAMSUNG_V4("beauty.samsung.v4", SEC_V4_BEAUTY_NODE_CLASS_NAME),
        DUAL_BOKEH_SAMSUNG_V1("dual_bokeh.samsung.v1", SEC_V1_DUAL_BOKEH_NODE_CLASS_NAME),
        EVENT_DETECTION_SAMSUNG_V1("event_detection.samsung.v1", SEC_V1_EVENT_DETECTION_NODE_CLASS_NAME),
        EVENT_DETECTION_SAMSUNG_V2("event_detection.samsung.v2", SEC_V2_EVENT_DETECTION_NODE_CLASS_NAME),
        EXTERNAL_JPEG_SAMSUNG_V1("external_jpeg.samsung.v1", NodeFeature.EXTERNAL_JPEG_NODE_CLASS_NAME),
        FACE_ALIGNMENT_ARCSOFT_V1("face_alignment.arcsoft.v1", NodeFeature.ARC_V1_FACE_ALIGNMENT_NODE_CLASS_NAME),
        FACE_LANDMARK_ARCSOFT_V1("face_landmark.arcsoft.v1", NodeFeature.ARC_V1_FACE_LANDMARK_NODE_CLASS_NAME),
        FACE_LANDMARK_ARCSOFT_V2("face_landmark.arcsoft.v2", NodeFeature.ARC_V2_FACE_LANDMARK_NODE_CLASS_NAME),
        FACIAL_ATTRIBUTE_SAMSUNG_V1("facial_attribute.samsung.v1", NodeFeature.SEC_FACIAL_ATTRIBUTE_NODE_CLASS_NAME),
        FACIAL_RESTORATION_ARCSOFT_V1("facial_restoration.arcsoft.v1", NodeFeature.ARC_V1_FACE_RESTORATION_NODE_CLASS_NAME),
        FOOD_SAMSUNG_V1("food.samsung.v1", NodeFeature.SEC_V1_SALIENCY_FOOD_NODE_CLASS_NAME),
        FR_TRACKING_ARCSOFT_V1("fr_tracking.arcsoft.v1", NodeFeature.ARC_V1_FR_TRACKING_NODE_CLASS_NAME),
        FUSION_HIGH_RES_ARCSOFT_V1("fusion_high_res.arcsoft.v1", NodeFeature.ARC_V1_FUSION_HIGH_RES_NODE_CLASS_NAME),
        HIFILLS_MPI_V1("hifills.mpi.v1", NodeFeature.MPI_V1_HIFILLS_NODE_CLASS_NAME),
        HIGH_RES_ARCSOFT_V1("high_res.arcsoft.v1", ARC_V1_HIGH_RES_NODE_CLASS_NAME),
        HIGH_RES_ARCSOFT_V2("high_res.arcsoft.v2", NodeFeature.ARC_V2_HIGH_RES_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V2("human_tracking.arcsoft.v2", NodeFeature.ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V3("human_tracking.arcsoft.v3", NodeFeature.ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_ARCSOFT_V4("human_tracking.arcsoft.v4", NodeFeature.ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY_ARCSOFT_V2("human_tracking_body.arcsoft.v2", NodeFeature.ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY_ARCSOFT_V3("human_tracking_body.arcsoft.v3", NodeFeature.ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_BODY_ARCSOFT_V4("human_tracking_body.arcsoft.v4", NodeFeature.ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V2("human_tracking_face.arcsoft.v2", NodeFeature.ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V3("human_tracking_face.arcsoft.v3", NodeFeature.ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_FACE_ARCSOFT_V4("human_tracking_face.arcsoft.v4", NodeFeature.ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V2("human_tracking_hand.arcsoft.v2", NodeFeature.ARC_V2_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V3("human_tracking_hand.arcsoft.v3", NodeFeature.ARC_V3_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_TRACKING_HAND_ARCSOFT_V4("human_tracking_hand.arcsoft.v4", NodeFeature.ARC_V4_HUMAN_TRACKING_NODE_CLASS_NAME),
        HUMAN_SEGMENTATION_SAMSUNG_V1("human_segmentation.samsung.v1", NodeFeature.SEC_V1_HUMAN_SEGMENTATION_NODE_CLASS_NAME),
        HUMAN_SEGMENTATION_SAMSUNG_V2("human_segmentation.samsung.v2", NodeFeature.SEC_V2_HUMAN_SEGMENTATION_NODE_CLASS_NAME),
        HYBRIDHDR_ARCSOFT_V1("hybridhdr.arcsoft.v1", ARC_V1_HYBRID_HDR_NODE_CLASS_NAME),
        IMAGE_ENHANCE_ARCSOFT_V1("image_enhance.arcsoft.v1", ARC_V1_SIE_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V1("llhdr.arcsoft.v1", ARC_V1_LLHDR_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V3("llhdr.arcsoft.v3", ARC_V3_LLHDR_NODE_CLASS_NAME),
        LLHDR_ARCSOFT_V4("llhdr.arcsoft.v4", ARC_V4_LLHDR_NODE_CLASS_NAME),
        LLHDR_MPI_V1("llhdr.mpi.v1", NodeFeature.MPI_V1_LLHDR_NODE_CLASS_NAME),
        LOCALTM_SAMSUNG_V1("localtm.samsung.v1", SEC_V1_LOCAL_TM_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V1("mfhdr.arcsoft.v1", ARC_V1_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V2("mfhdr.arcsoft.v2", ARC_V2_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V3("mfhdr.arcsoft.v3", ARC_V3_MFHDR_NODE_CLASS_NAME),
        MFHDR_ARCSOFT_V4("mfhdr.arcsoft.v4", ARC_V4_MFHDR_NODE_CLASS_NAME),
        MFHDR_MPI_V1("mfhdr.mpi.v1", MPI_V1_MFHDR_NODE_CLASS_NAME),
        /**
         * Passes an immutable List.of, so this entry's flags cannot be changed after construction.
         * It is one of the three entries that carry SUPPORT_INCOMPLETE_MERGE.
         */
        MFRP_MPI_V1("mfrp.mpi.v1", MPI_V1_MFRP_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        PANORAMA_SAMSUNG_V1("panorama.samsung.v1", NodeFeature.PANORAMA_NODE_CLASS_NAME),
        SCENE_DETECTION_SAMSUNG_V1("scene_detection.samsung.v1", SRIB_SCENE_DETECTION_NODE_CLASS_NAME),
        SELFIE_CORRECTION_SAMSUNG_V1("selfie_correction.samsung.v1", NodeFeature.SEC_V1_SELFIE_CORRECTION_NODE_CLASS_NAME),
        SINGLE_BOKEH_SAMSUNG_V1("single_bokeh.samsung.v1", SEC_V1_SINGLE_BOKEH_NODE_CLASS_NAME),
        SINGLE_BOKEH_SAMSUNG_V2("single_bokeh.samsung.v2", SEC_V2_SINGLE_BOKEH_NODE_CLASS_NAME),
        SINGLE_IN_FOCUS_SAMSUNG_V1("single_in_focus.samsung.v1", SR_V1_SINGLE_IN_FOCUS_NODE_CLASS_NAME),
        SMART_SCAN_SAMSUNG_V2("smart_scan.samsung.v2", SRCB_V2_SMART_SCAN_NODE_CLASS_NAME),
        SSHDR_ARCSOFT_V1("sshdr.arcsoft.v1", ARC_V1_SSHDR_NODE_CLASS_NAME),
        SUPER_NIGHT_ARCSOFT_V3("super_night.arcsoft.v3", ARC_V3_SUPER_NIGHT_NODE_CLASS_NAME),
        SUPER_NIGHT_MPI_V2("super_night.mpi.v2", MPI_V2_SUPER_NIGHT_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        SUPER_RESOLUTION_ARCSOFT_V2("super_resolution.arcsoft.v2", ARC_V2_SUPER_RESOLUTION_NODE_CLASS_NAME, List.of(Property.SUPPORT_INCOMPLETE_MERGE)),
        SUPER_RESOLUTION_RAW_ARCSOFT_V1("super_resolution_raw.arcsoft.v1", ARC_V1_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME),
        SUPER_RESOLUTION_RAW_ARCSOFT_V2("super_resolution_raw.arcsoft.v2", NodeFeature.ARC_V2_SUPER_RESOLUTION_RAW_NODE_CLASS_NAME),
        MACRO_RAW_SR_ARCSOFT_V1("macro_raw_sr.arcsoft.v1", NodeFeature.ARC_V1_MACRO_RAW_SR_NODE_CLASS_NAME),
        SWLDC_SAMSUNG_V1("swldc.samsung.v1", NodeFeature.SEC_V1_UW_DISTORTION_NODE_CLASS_NAME),
        SWUWDC_ARCSOFT_V1("swuwdc.arcsoft.v1", NodeFeature.ARC_V1_UW_DISTORTION_CORRECTION_NODE_CLASS_NAME),
        UDC_RESTORATION_SAMSUNG_V1("udc_restoration.samsung.v1", NodeFeature.SEC_V1_UDC_NODE_CLASS_NAME),
        UW_SUPER_RESOLUTION_ARCSOFT_V1("uw_super_resolution.arcsoft.v1", NodeFeature.ARC_V1_UW_SUPER_RESOLUTION_NODE_CLASS_NAME),
        PRO_RGB_CONVERSION_MPI_V1("pro_single_rgb.mpi.v1", NodeFeature.MPI_V1_PRO_RGB_CONVERSION_NODE_CLASS_NAME);
        
        /**
         * The keys as declared are distinct, so find(String) returns at most one constant. Nothing
         * enforces this at compile time; a duplicate key would hide the later entry from lookup.
         */
        final String featureMajorName;
        /**
         * Never null in the constants shown, being either Collections.emptyList() or a List.of
         * result. Both are unmodifiable, so calling add or remove on this list throws
         * UnsupportedOperationException.
         */
        final List<Property> propertyList;
        /**
         * Always non-null once construction succeeds. The same class may appear as the target of
         * other versions, or as a group's base class.
         */
        final Class<?> targetNodeClass;

        /**
         * Defaults to the shared empty list from Collections.emptyList(), so entries without flags
         * allocate no list of their own.
         */
        NodeFeatureVersion(String featureMajorName, String targetNodeClassName) {
            this(featureMajorName, targetNodeClassName, Collections.emptyList());
        }

        /**
         * The propertyList argument is stored as the given reference, so its immutability comes
         * from the List.of calls at the declaration sites.
         */
        NodeFeatureVersion(String featureMajorName, String targetNodeClassName, List<Property> propertyList) {
            try {
                this.featureMajorName = featureMajorName;
                // Like the group constructor, this loads and initializes the target class. A
                // missing class makes the whole NodeFeatureVersion enum fail to initialize, which
                // breaks lookups of every other version as well.
                this.targetNodeClass = Class.forName(targetNodeClassName);
                this.propertyList = propertyList;
            } catch (ClassNotFoundException e) {
                // Rethrown unchecked for the same reason as in the group constructor; the message
                // carries the ClassNotFoundException text naming the missing class.
                throw new IllegalArgumentException("Fail to get target node class " + e);
            }
        }

        /**
         * Matches the full key exactly and case-sensitively, in declaration order. It returns null
         * for an unknown key, for null, and for a bare group key: find("mfrp") gives null, while
         * find("mfrp.mpi.v1") gives MFRP_MPI_V1. There is no lookup by class in this enum.
         */
        static NodeFeatureVersion find(String featureMajorName) {
            return Arrays.stream(values()).filter(version -> {
                return version.featureMajorName.equals(featureMajorName);
            }).findFirst().orElse(null);
        }
    }
}
