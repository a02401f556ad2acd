/*
 * Bit flags describing extra processing for a dynamic shot; getDsExtraInfoList splits a combined
 * int into the flags it contains.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public enum DynamicShotExtraInfo {
    NONE(0x0),
    NEED_PREVIEW_TARGET(0x1),
    NEED_LTM(0x2),
    NEED_CONT_DET(0x10),
    NEED_FACE_RESTORATION(0x20),
    NEED_SINGLE_UDC(0x40),
    DUAL_BOKEH(0x10000),
    SINGLE_BOKEH(0x20000),
    STAR_EFFECT(0x40000),
    UW_DISTORTION(0x80000),
    FILTER_EFFECT(0x100000),
    EXTRA_POST_PROCESS(0x200000);

    private final int id;

    DynamicShotExtraInfo(int id) {
        this.id = id;
    }

    /**
     * Zero gives the single entry NONE. Otherwise each constant whose bit is set is listed in
     * declaration order, so 0x22 gives NEED_LTM and NEED_FACE_RESTORATION. NONE never matches,
     * because x & 0 is 0, and set bits with no constant are ignored, so 0x4 gives an empty list.
     */
    public static List<DynamicShotExtraInfo> getDsExtraInfoList(int dsExtraInfo) {
        if (dsExtraInfo == 0x0) {
            return Collections.singletonList(DynamicShotExtraInfo.NONE);
        }

        return Arrays.stream(DynamicShotExtraInfo.values())
                .filter(item -> (dsExtraInfo & item.getId()) != 0x0)
                .collect(Collectors.toList());
    }

    public int getId() {
        return id;
    }
}
