package com.samsung.android.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Sine ease-out, strength 60: the cubic Bezier (0, 0), (0.4, 1). It starts at full speed and eases
 * into its end.
 */
public class SineOut60 implements Interpolator {
   private final Interpolator curve = new PathInterpolator(0.0F, 0.0F, 0.4F, 1.0F);

   @Override
   public float getInterpolation(float input) {
      return this.curve.getInterpolation(input);
   }
}
