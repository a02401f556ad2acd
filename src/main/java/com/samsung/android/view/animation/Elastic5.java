/*
 * Supplies an Android Interpolator that uses computeElastic with a fixed amplitude of 1 and period
 * of 1.4. An input of 0 gives exactly 0, and any input of 1 or more gives exactly 1.
 */
package com.samsung.android.view.animation;

import android.view.animation.Interpolator;

public class Elastic5 implements Interpolator {
   private float amplitude = 1.0F;
   private float period = 1.4F;

   // elastic ease-out: an exponentially decaying sine wave that settles at 1
   private float computeElastic(float normalizedTime, float amplitude, float period) {
      if (normalizedTime == 0.0F) {
         return 0.0F;
      }
      if (normalizedTime >= 1.0F) {
         return 1.0F;
      }
      if (period == 0.0F) {
         period = 0.3F;
      }
      float phaseShift;
      if (amplitude != 0.0F && !(amplitude < 1.0F)) {
         phaseShift = (float) (period / 6.283185307179586 * Math.asin(1.0F / amplitude));
      } else {
         phaseShift = period / 4.0F;
         amplitude = 1.0F;
      }
      // With amplitude 1, phaseShift is 1.4/4 = 0.35. At input 0.5 this is 1 + 0.03125 × sin(0.15
      // × 2π / 1.4) ≈ 1 + 0.03125 × 0.623 ≈ 1.019.
      return (float) (amplitude * Math.pow(2.0, -10.0F * normalizedTime) * Math.sin((normalizedTime - phaseShift) * 6.283185307179586 / period) + 1.0);
   }

   public float getAmplitude() {
      return this.amplitude;
   }

   @Override
   public float getInterpolation(float input) {
      return this.computeElastic(input, this.amplitude, this.period);
   }

   public float getPeriod() {
      return this.period;
   }
}
