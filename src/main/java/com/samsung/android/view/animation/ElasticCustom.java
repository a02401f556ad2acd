/*
 * Supplies an Android Interpolator whose amplitude and period can be set, defaulting to 1 and 0.2.
 * getInterpolation reads the current values on each call, so setter changes apply to the very next
 * frame.
 */
package com.samsung.android.view.animation;

import android.view.animation.Interpolator;

public class ElasticCustom implements Interpolator {
   private float amplitude = 1.0F;
   private float period = 0.2F;

   public ElasticCustom() {
   }

   /**
    * No values are checked here; computeElastic substitutes working values on each call, and the
    * getters return the stored values.
    */
   public ElasticCustom(float amplitude, float period) {
      this.amplitude = amplitude;
      this.period = period;
   }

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
      // An amplitude below 1, including 0 or a negative one, is treated as 1 with phaseShift =
      // period/4. Above 1, for example amplitude 2 and period 0.4, phaseShift = 0.4/(2π) ×
      // asin(0.5) ≈ 0.033.
      if (amplitude != 0.0F && !(amplitude < 1.0F)) {
         phaseShift = (float) (period / 6.283185307179586 * Math.asin(1.0F / amplitude));
      } else {
         phaseShift = period / 4.0F;
         amplitude = 1.0F;
      }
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

   public void setAmplitude(float amplitude) {
      this.amplitude = amplitude;
   }

   public void setPeriod(float period) {
      this.period = period;
   }
}
