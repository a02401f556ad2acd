/*
 * Names a fixed set of frame-rate ratios and maps a Rational back to one of them, returning
 * RATIO_NONE when none is equal.
 */
package com.samsung.android.camera.core2.container;

import android.util.Rational;

import java.util.Arrays;
import java.util.Objects;

public enum FrameRate {

    RATIO_NONE(new Rational(0, 1)),
    RATIO_1_OVER_2(new Rational(1, 2)),
    RATIO_4_OVER_5(new Rational(4, 5)),
    RATIO_MAX_PREVIEW_FPS(new Rational(1, 1))

    ;

    private final Rational ratio;

    FrameRate(Rational rational) {
        this.ratio = rational;
    }

    public static FrameRate getFrameRate(final Rational rational) {
        return Arrays.stream(FrameRate.values())
                .filter(frameRate -> Objects.equals(frameRate.getRational(), rational))
                .findAny()
                .orElse(RATIO_NONE);
    }

    // [ true : < , false : >= ]
    public boolean compareFrameRate(FrameRate frameRate) {
        // Strictly less-than; for example, RATIO_1_OVER_2 compared with RATIO_4_OVER_5 gives 0.5 <
        // 0.8, so true, and the reverse gives false.
        return this.ratio.compareTo(frameRate.getRational()) < 0;
    }

    public Rational getRational() {
        return ratio;
    }

    public float getRationalValue() {
        return ratio.floatValue();
    }

}
