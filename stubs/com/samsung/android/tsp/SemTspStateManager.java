// Stand-in for Samsung's touch-screen state manager (edge dead zones). A device without it keeps
// its own touch handling: the request changes nothing.
package com.samsung.android.tsp;

import android.os.Bundle;
import android.view.View;

public class SemTspStateManager {
    public static void setDeadZone(View view, Bundle specs) {
    }
}
