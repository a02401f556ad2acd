package com.samsung.android.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Sine ease-in-out, strength 70: the cubic Bezier (0.33, 0), (0.3, 1). The higher the number, the
 * longer the curve eases into its end.
 */
public class SineInOut70 implements Interpolator {
   private final Interpolator curve = new PathInterpolator(0.33F, 0.0F, 0.3F, 1.0F);

   @Override
   public float getInterpolation(float input) {
      return this.curve.getInterpolation(input);
   }
}
