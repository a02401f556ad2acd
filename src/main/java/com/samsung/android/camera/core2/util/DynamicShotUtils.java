/*
 * Decodes two packed ints for dynamic shot capture. dsPicCount holds the main count in bits 0 to
 * 7, the sub count in bits 8 to 15 and the mode in bits 16 to 31. dsExtraInfo is a set of flag
 * bits, each tested by one getter, with the shot mode in its upper half. getDsProcessingMode
 * merges the mode with some of those flags, and the mode queries look the mode up as a
 * DynamicShotMode and test one property.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.DynamicShotMode;

public final class DynamicShotUtils {

    public static int getDsExtraInfoProcessingMode(int dsExtraInfo) {
        // Keeps flags 0x2, 0x10, 0x20 and 0x40 and the whole upper half, and drops 0x1 and other
        // low bits; 0x00030013 gives 0x00030012.
        return (dsExtraInfo & 0x2)
                | (dsExtraInfo & 0x10)
                | (dsExtraInfo & 0x20)
                | (dsExtraInfo & 0x40)
                | (dsExtraInfo & ~0xFFFF);
    }

    public static int getDsExtraInfoShotMode(int dsExtraInfo) {
        // The upper half stays in place, unshifted.
        return dsExtraInfo & ~0xFFFF;
    }

    public static int getDsPicMainCount(Integer dsPicCount) {
        // A mode of 0, which includes null, always means one main picture. For 0x00020304 the mode
        // is 2 and the main count is 4.
        if (getDsMode(dsPicCount) == 0) {
            return 1;
        } else {
            // main count is kept in the lowest byte
            return dsPicCount & 0xFF;
        }
    }

    public static int getDsPicSubCount(Integer dsPicCount) {
        if (dsPicCount == null) return 0;
        // sub count is kept in the second byte
        return (dsPicCount & 0xFF00) >> 8;
    }

    public static int getDsProcessingMode(int dsPicCount, int dsExtraInfo) {
        // The mode, shifted down to low bits, is ORed with the kept flags; dsPicCount 0x00020304
        // with dsExtraInfo 0x10 gives 0x12.
        return DynamicShotUtils.getDsMode(dsPicCount) | DynamicShotUtils.getDsExtraInfoProcessingMode(dsExtraInfo);
    }

    public static int getDsMode(Integer dsPicCount) {
        if (dsPicCount == null) return 0;
        // Unsigned shift, so a set top bit does not sign-extend and the result stays in 0 to
        // 65535.
        return dsPicCount >>> 16;
    }

    public static boolean getNeedRawCapture(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);

        return dynamicShotMode.hasProperty(DynamicShotMode.Property.RAW_CAPTURE);
    }

    public static boolean getNeedSeparatedCompCapture(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);

        return dynamicShotMode.hasProperty(DynamicShotMode.Property.SEPARATED_COMP_CAPTURE);
    }

    public static boolean getDsExtraInfoNeedPreviewTarget(int dsExtraInfo) {
        // Each getter below tests one flag bit of dsExtraInfo; the 0x1 bit tested here is not part
        // of the processing mode.
        return (dsExtraInfo & 0x1) != 0;
    }

    public static boolean getDsExtraInfoNeedLTM(int dsExtraInfo) {
        return (dsExtraInfo & 0x2) != 0;
    }

    public static boolean getDsExtraInfoNeedContDet(int dsExtraInfo) {
        return (dsExtraInfo & 0x10) != 0;
    }

    public static boolean getDsExtraInfoNeedFaceRestoration(int dsExtraInfo) {
        return (dsExtraInfo & 0x20) != 0;
    }

    public static boolean getDsExtraInfoSingleUdc(int dsExtraInfo) {
        return (dsExtraInfo & 0x40) != 0;
    }

    public static boolean getDsExtraInfoNeedSingleBokeh(int dsExtraInfo) {
        return (dsExtraInfo & 0x20000) != 0;
    }

    public static boolean getDsExtraInfoNeedDualBokeh(int dsExtraInfo) {
        return (dsExtraInfo & 0x10000) != 0;
    }

    public static boolean getDsExtraInfoNeedUwDistortion(int dsExtraInfo) {
        return (dsExtraInfo & 0x80000) != 0;
    }

    public static boolean getDsExtraInfoNeedFilterEffect(int dsExtraInfo) {
        return (dsExtraInfo & 0x100000) != 0;
    }

    public static boolean isDsProcessingMode(int dsPicCount, int dsExtraInfo) {
        // False only when the mode is 0 and none of the kept flags are set; dsPicCount 1 with
        // dsExtraInfo 0x1 gives 0 and so false.
        return getDsProcessingMode(dsPicCount, dsExtraInfo) != 0;
    }

    public static boolean isSuperNightDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.SUPER_NIGHT);
    }

    public static boolean isLlHdrDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.LL_HDR);
    }

    public static boolean isDualBokehDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.D_BOKEH);
    }

    public static boolean isHifiDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.HIFI_MERGE);
    }

    public static boolean isDualBokehNightDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.D_BOKEH_NIGHT);
    }

    public static boolean isMfHdrDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.MF_HDR);
    }

    public static boolean isExpertRawDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.EXPERT_RAW);
    }


    public static boolean isHighResolutionDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.HIGH_RESOLUTION);
    }

    public static boolean isUdcRawDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.UDC_RAW);
    }

    public static boolean isPppFileOnlyDsMode(int dsMode) {
        DynamicShotMode dynamicShotMode = DynamicShotMode.getDsMode(dsMode);
        return dynamicShotMode.hasProperty(DynamicShotMode.Property.PPP_FILE_ONLY);
    }

    /**
     * Prevent instantiation for the utility class
     */
    private DynamicShotUtils() {
    }
}
