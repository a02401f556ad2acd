/*
 * Receiving side for a debug overlay: face boxes, detected objects, the current suggestion and
 * object offsets are pushed in, and postDelayed schedules work on the view.
 */
package co.miveza.mgcsc.base;

import android.graphics.PointF;
import android.graphics.RectF;

import co.miveza.mgcsc.clib.ObjectResult;
import co.miveza.mgcsc.entities.SuggestionItem;

import java.util.List;

public interface DebugCanvasViewInterface {
    void updateFaces(List<RectF> faces);

    void updateSuggestion(SuggestionItem suggestion);

    void updateObjects(List<ObjectResult> objects);

    void updateObjectsOffset(PointF root, PointF offset);

    boolean postDelayed(Runnable action, long delayMillis);
}
