// Stand-in for the avatar renderer's gesture system: a touch inside the controller's touch
// region is taken as a gesture on the avatar; with no renderer it moves nothing.
package com.samsung.android.camera.aremoji.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.samsung.android.camera.aremoji.TransformController;

public class TransformationSystem {
    public TransformationSystem(Context context, DisplayMetrics displayMetrics) {
    }

    public boolean onTouchEvent(TransformController controller, MotionEvent event) {
        return controller.isInTouchRegion(event.getX(), event.getY());
    }
}
