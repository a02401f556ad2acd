// Stand-in for InputManager.SemOnLidStateChangedListener, Samsung's lid (cover) switch
// callback. SemCompat bridges it to the device's own interface where that exists.
package com.samsung.android.compat;

public interface SemOnLidStateChangedListener {
    void onLidStateChanged(long whenNanos, int state);
}
