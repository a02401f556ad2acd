/*
 * Holds a minimum CPU frequency lock through SemDvfsManager. The instance is created on the first
 * acquire and reused afterwards. acquireCpuLock releases any held lock first so calls don't stack,
 * sets the requested frequency as the nearest supported step when a supported-frequency table is
 * returned, then acquires. releaseCpuLock does nothing until an instance exists.
 */
package com.samsung.android.aremoji.camera;

import android.content.Context;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

class DvfsManager {

  private static final String TAG = "DvfsManager";

  private final Context context;
  private SemDvfsManager dvfsManager;

  DvfsManager(Context context) {
    this.context = context;
  }

  void acquireCpuLock(int freq) {
    // prevent duplicated lock()
    releaseCpuLock();

    if (dvfsManager == null) {
      dvfsManager = SemDvfsManager.createInstance(context, "AREMOJI_CPU_FREQ_MIN");
    }
    // If createInstance gives null, no lock is taken, and the next call tries to create one again.
    if (dvfsManager == null) {
      Log.w(TAG, "mDvfsCpuMinFreqManager is null");
      return;
    }
    Log.d(TAG, "mDvfsCpuMinFreqManager is not null");

    // Without a supported table no resource value is added, but acquire below still runs.
    if (dvfsManager.getSupportedFrequency(301993985, 1) != null) {
      int approximateCpuFreqStep = dvfsManager.getApproximateFrequency(
          freq,
          301993985,
          1
      );

      dvfsManager.addResourceValue(301993985,
          approximateCpuFreqStep);
      Log.d(TAG, "Set approximate Cpu minimum frequency : " + approximateCpuFreqStep);
    } else {
      Log.w(TAG, "supportedCpuFreqTable is null");
    }

    dvfsManager.acquire();
    Log.v(TAG, "Dvfs Cpu min lock acquire with frequency : " + freq);
  }

  void releaseCpuLock() {
    Log.d(TAG, "releaseDvfsCpuLock");
    if (dvfsManager != null) {
      dvfsManager.release();
    }
  }
}
