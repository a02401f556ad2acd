/*
 * Maps integer dynamic-shot codes to enum constants, each carrying a fixed list of Property flags
 * that callers query through hasProperty. getDsMode turns a code into its constant and falls back
 * to UNKNOWN, and getDsModeName builds a printable name from the same lookup. The sensor pixel
 * mode for each stream comes from getSensorPixelMode, which returns MODE_DEFAULT unless a constant
 * overrides it with its own body. Codes are grouped by comment but are not contiguous, and some
 * sit outside their group's numeric range.
 */
package com.samsung.android.camera.core2.container;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Dynamic Shot Mode
 */
public enum DynamicShotMode {
    /**
     * Code -1 is a real constant, so getDsMode(-1) returns UNKNOWN by matching it, not through the
     * fallback, and getDsModeName(-1) still prints "Unknown(-1)".
     */
    UNKNOWN(-1),
    // single
    SINGLE(0),

    // hifi merge
    HIFI_PICK(10, List.of(
            Property.HIFI_MERGE
    )),
    HIFI_MERGE_DEBLUR(11, List.of(
            Property.HIFI_MERGE
    )),
    HIFI_MERGE_OIS(12, List.of(
            Property.HIFI_MERGE
    )),
    HIFI_MERGE_SR(13, List.of(
            Property.HIFI_MERGE
    )),
    HIFI_MERGE_ZSL(14, List.of(
            Property.HIFI_MERGE
    )),
    HIFI_MERGE_FLASH(15, List.of(
            Property.HIFI_MERGE
    )),

    // MFHDR
    MFHDR_MERGE_LZT(20, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_REMOSAIC(21, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QOISM3_LOIST(22, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QOISM4_LCREMOSAIC(23, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QOISM5(24, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QOISM6(25, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QOISM7(26, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QZM5(28, List.of(
            Property.MF_HDR
    )),
    MFHDR_MERGE_QZM7(29, List.of(
            Property.MF_HDR
    )),

    // LLHDR
    LLHDR_MERGE_LZT(30, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QOISM3_LOIST(31, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QOISM4(32, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QOISM5_LCREMOSAIC(33, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QOISM6(34, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QOISM7(35, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QZM5(37, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_QZM7(38, List.of(
            Property.LL_HDR
    )),
    LLHDR_MERGE_LDEBLURVEHDR_QZM(39, List.of(
            Property.LL_HDR
    )),
    /**
     * Code 60 lies outside the 30s used by the rest of this group, so a group cannot be recognised
     * from the code range alone.
     */
    LLHDR_MERGE_LDEBLURVENR(60, List.of(
            Property.LL_HDR
    )),

    // Dual
    DUAL_BOKEH_LLS(40, List.of(
            Property.D_BOKEH
    )),
    DUAL_BOKEH_HDR(41, List.of(
            Property.D_BOKEH
    )),
    DUAL_BOKEH_LLHDR(42, List.of(
            Property.D_BOKEH
    )),
    /**
     * From here some Dual modes carry more than one flag, and hasProperty is true for each listed
     * flag, in any order.
     */
    DUAL_BOKEH_SR(43, List.of(
            Property.SEPARATED_COMP_CAPTURE,
            Property.D_BOKEH
    )),
    DUAL_BOKEH_SR_HDR(44, List.of(
            Property.SEPARATED_COMP_CAPTURE,
            Property.D_BOKEH
    )),
    DUAL_BOKEH_NIGHT(45, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.D_BOKEH,
            Property.D_BOKEH_NIGHT
    )),
    /**
     * Code 49 is declared before 46 to 48; declaration order does not change lookup because every
     * code in this enum is distinct.
     */
    DUAL_BOKEH_SUB_NIGHT(49, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.D_BOKEH,
            Property.D_BOKEH_NIGHT
    )),
    DUAL_BOKEH_SINGLE(46, List.of(
            Property.D_BOKEH
    )),
    DUAL_BOKEH_QM_LT(47, List.of(
            Property.D_BOKEH
    )),
    DUAL_BOKEH_HDR_QM_LT(48, List.of(
            Property.D_BOKEH
    )),

    // MF SR
    MF_SR_MERGE(70, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    MF_SR_MERGE_HDR(71, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    MF_SR_MERGE_REMOSAIC(75, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),

    // SuperNight
    SUPER_NIGHT_HANDHELD(80, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_TRIPOD(81, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_TRIPOD_LE(82, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_EXTREME_DARK(83, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_HANDHELD_MAX(84, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_TRIPOD_MAX(85, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_EXTREME_DARK_MAX(86, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_HANDHELD_REMOSAIC(87, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    SUPER_NIGHT_HANDHELD_MAX_REMOSAIC(88, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT
    )),
    /**
     * Unlike the plain Super Night modes, this group adds HIGH_RESOLUTION and PPP_FILE_ONLY and
     * replaces the per-stream pixel mode.
     */
    SUPER_NIGHT_HIGHRES_HANDHELD(260, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT,
            Property.HIGH_RESOLUTION,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            // Every stream id gets the minimum-resolution mode, so the streamId argument is
            // ignored.
            return SensorPixelMode.MODE_MINIMUM_RESOLUTION;
        }
    },
    SUPER_NIGHT_HIGHRES_EXTREME_DARK(261, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT,
            Property.HIGH_RESOLUTION,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            return SensorPixelMode.MODE_MINIMUM_RESOLUTION;
        }
    },
    SUPER_NIGHT_HIGHRES_HANDHELD_REMOSAIC(262, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.SUPER_NIGHT,
            Property.HIGH_RESOLUTION,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            return SensorPixelMode.MODE_MINIMUM_RESOLUTION;
        }
    },

    // HighRes
    HIGHRES_MERGE(90, List.of(
            Property.HIGH_RESOLUTION
    )),
    HIGHRES_LLHDR_MERGE(91, List.of(
            Property.HIGH_RESOLUTION
    )),
    /**
     * The Fusion modes choose the pixel mode per stream instead of using one value for the whole
     * capture.
     */
    FUSION_HIGHRES_MERGE(210, List.of(
            Property.HIGH_RESOLUTION
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            // Only stream 0 stays at default resolution; for example, streamId 1, 2 or -1 each
            // give MODE_MAXIMUM_RESOLUTION.
            return streamId == 0 ? SensorPixelMode.MODE_DEFAULT : SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    FUSION_HIGHRES_LLHDR_MERGE(211, List.of(
            Property.HIGH_RESOLUTION
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            // Streams 0 and 1 stay at default; for example, streamId 2 gives
            // MODE_MAXIMUM_RESOLUTION.
            return (streamId == 0 || streamId == 1) ? SensorPixelMode.MODE_DEFAULT : SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    FUSION_HIGHRES_SINGLE(212, List.of(
            Property.HIGH_RESOLUTION
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },

    //Lite Merge
    LITE_MERGE(100),
    /**
     * Constants built with only a code get an empty property list, so hasProperty returns false
     * for every flag.
     */
    LITE_LLHDR_MERGE(101),

    AIF_MERGE(110),

    // SIE
    SIE_MERGE(120),
    SIE_LLHDR_MERGE(121),
    SIE_MFHDR_MERGE(122),

    // MF UW SR
    MF_UW_SR_MERGE(130, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),

    //UDC
    UDC_RAW_MERGE(140, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.UDC_RAW
    )),
    UDC_RAW_HDR_MERGE(141, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.UDC_RAW
    )),
    UDC_SAQE(142),
    UDC_SAQE_QMLT(143),


    // SS HDR
    SS_HDR_MERGE(150, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),

    // Raw SR
    RAW_SR_MERGE(160, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE
    )),
    /**
     * These hybrid and macro RAW SR modes list REFERENCE_UNCOMP_AT_FIRST in place of
     * SEPARATED_COMP_CAPTURE, so checks for either flag split the RAW SR group.
     */
    RAW_SR_MERGE_BRIGHT_SKY_MOON_HYBRID(161, List.of(
            Property.RAW_CAPTURE,
            Property.REFERENCE_UNCOMP_AT_FIRST
    )),
    RAW_SR_MERGE_HYBRID(162, List.of(
            Property.RAW_CAPTURE,
            Property.REFERENCE_UNCOMP_AT_FIRST
    )),
    MACRO_RAW_SR_MERGE(250, List.of(
            Property.RAW_CAPTURE,
            Property.REFERENCE_UNCOMP_AT_FIRST
    )),

    // Expert RAW
    EXPERT_RAW_MFRP_MERGE(170, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.EXPERT_RAW
    )),

    EXPERT_RAW_HIGHRES_MFRP_MERGE(171, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.EXPERT_RAW
    )),

    // AI HighRes Mode
    AI_HIGHRES_MAX_RESOLUTION_SINGLE(180, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            // Every stream id gets maximum resolution, unlike AI_HIGHRES_SINGLE, which has the
            // same flags but no override.
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    AI_HIGHRES_MAX_RESOLUTION_HDR(181, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    AI_HIGHRES_MAX_RESOLUTION_LLS(184, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )) {
        @Override
        public SensorPixelMode getSensorPixelMode(int streamId) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    /**
     * Same flags as the MAX_RESOLUTION variants, but without an override this mode reports
     * MODE_DEFAULT, so pixel mode cannot be inferred from HIGH_RESOLUTION.
     */
    AI_HIGHRES_SINGLE(182, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )),
    AI_HIGHRES_HDR(183, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )),
    AI_HIGHRES_LLS(185, List.of(
            Property.HIGH_RESOLUTION,
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE,
            Property.PPP_FILE_ONLY
    )),
    HYBRID_MFHDR_MERGE_LZ(190, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    HYBRID_MFHDR_MERGE_LOIS(191, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    /**
     * The QZ and QOIS hybrid variants carry no flags, while LZ and LOIS carry
     * SEPARATED_COMP_CAPTURE.
     */
    HYBRID_MFHDR_MERGE_QZ(192),
    HYBRID_MFHDR_MERGE_QOIS(193),

    HYBRID_LLHDR_MERGE_LZ(195, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    HYBRID_LLHDR_MERGE_LOIS(196, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    HYBRID_LLHDR_MERGE_QZ(197),
    HYBRID_LLHDR_MERGE_QOIS(198),


    HYBRID_NNHDR_MERGE_LZ(240, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    HYBRID_NNHDR_MERGE_QZ(241),

    HYBRID_NNHDR_MERGE_LOIS(242, List.of(
            Property.SEPARATED_COMP_CAPTURE
    )),
    HYBRID_NNHDR_MERGE_QOIS(243),


    AEB_HDR(200),
    AEB_HYBRID_HDR(201),

    // Astro Mode
    ASTRO(220),

    // Pro Mode
    PRO_RGB_CONVERSION(230, List.of(
            Property.RAW_CAPTURE
    )),

    // Executor
    EXECUTOR_NIGHT(1000, List.of(
            Property.RAW_CAPTURE,
            Property.SEPARATED_COMP_CAPTURE
    )),
    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it with a
     * trailing comma.
     */
    ;

    /**
     * The numeric code that getDsMode matches against.
     */
    private final int dsMode;
    /**
     * Either a List.of list or Collections.emptyList; both are built at enum initialisation and
     * never changed afterwards.
     */
    private final List<Property> propertyList;

    /**
     * Delegates with an empty list, so flag checks on these constants need no null test.
     */
    DynamicShotMode(int dsMode) {
        this(dsMode, Collections.emptyList());
    }

    DynamicShotMode(int dsMode, List<Property> propertyList) {
        this.dsMode = dsMode;
        this.propertyList = propertyList;
    }

    /**
     * A linear contains over at most five flags; for example,
     * SUPER_NIGHT_TRIPOD.hasProperty(RAW_CAPTURE) is true and LITE_MERGE.hasProperty(RAW_CAPTURE)
     * is false.
     */
    public boolean hasProperty(Property property) {
        return propertyList.contains(property);
    }

    /**
     * The base answer for every stream; constants with a class body override this method.
     */
    public SensorPixelMode getSensorPixelMode(int streamId) {
        return SensorPixelMode.MODE_DEFAULT;
    }

    /**
     * No constant overrides this, so every mode reports 0.
     */
    public int getTargetImageFormat() {
        return 0;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches.
     */
    public static DynamicShotMode getDsMode(int dsMode) {
        for (DynamicShotMode mode : DynamicShotMode.values()) {
            // Both ints are boxed, and Integer.equals compares values, so this acts as ==.
            if (Objects.equals(dsMode, mode.dsMode)) {
                return mode;
            }
        }
        // Any code not declared, such as 27 or 999, lands here.
        return UNKNOWN;
    }

    /**
     * Uses the same lookup as getDsMode, so a code unknown there is unknown here.
     */
    public static String getDsModeName(int dsMode) {
        DynamicShotMode mode = getDsMode(dsMode);
        // For example, 81 gives "SUPER_NIGHT_TRIPOD" and 999 gives "Unknown(999)"; the fixed
        // locale keeps the digits ASCII.
        return mode == UNKNOWN ? String.format(Locale.UK, "Unknown(%d)", dsMode) : mode.name();
    }

    /**
     * Capability flags attached to modes; a mode may hold several, and order within its list has
     * no meaning.
     */
    public enum Property {
        RAW_CAPTURE,
        SEPARATED_COMP_CAPTURE,
        REFERENCE_UNCOMP_AT_FIRST,
        MF_HDR, LL_HDR, HIFI_MERGE, SUPER_NIGHT, HIGH_RESOLUTION,
        D_BOKEH_NIGHT, D_BOKEH, UDC_RAW, EXPERT_RAW, PPP_FILE_ONLY,
    }
}
