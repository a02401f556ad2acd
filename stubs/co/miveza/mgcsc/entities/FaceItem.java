// Stand-in for the Miveza composition-guide SDK's face entry: face box and landmark points.
package co.miveza.mgcsc.entities;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class FaceItem {
    public Rect roi;
    public List<Point> lmFaces;
}
