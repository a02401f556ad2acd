// Stand-in for the Miveza composition-guide SDK's per-frame input (the SDK does not ship).
package co.miveza.mgcsc.entities;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import java.util.List;

public class ImageParam {
    public Face[] detFaces;
    public Rect cPixelRect;
    public int afMode;
    public int afState;
    public int aeState;
    public int bvValue;
    public int mode;
    public List<FaceItem> faces;
}
