/*
 * Maps camera shooting modes to fixed numeric ids and back, with NONE as the fallback for unknown
 * ids.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;

/**
 * Shooting modes identified by a numeric id.
 */
public enum ShootingMode {
    NONE(0),
    AUTO(1),
    BEAUTY(2),
    PANORAMA(4),
    PRO(5),
    FOOD(9),
    SPORTS(15),
    DUAL_BOKEH(21),
    SINGLE_BOKEH(25),
    SUPER_NIGHT(31),
    ST_REAR(33),
    ST_FRONT(34),
    EXPERT_RAW(38),
    AI_HIGHRES(39),
    HIGHRES_EXPERT_RAW(40),
    MULTI_EXPOSURE(42),
    ASTRO(43);

    private final int id;

    ShootingMode(int id) {
        this.id = id;
    }

    /**
     * An id with no mode, for example 3, returns NONE instead of throwing.
     */
    public static ShootingMode valueOf(int id) {
        return Arrays.stream(ShootingMode.values()).filter(shootingMode -> shootingMode.getId() == id).findAny().orElse(NONE);
    }

    public int getId() {
        return id;
    }
}
