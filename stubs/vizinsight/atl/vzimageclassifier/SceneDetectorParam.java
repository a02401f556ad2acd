// Stand-in for the scene classifier's per-frame hints (faces, active array, crop, AE/AF state).
package vizinsight.atl.vzimageclassifier;

import java.util.List;

/**
 * Only the three public fields keep values; setters and nested constructors discard their
 * arguments.
 */
public class SceneDetectorParam {
    public int autoMode;
    public float lensFocusDistance;
    public int brightnessValue;

    public void setFaces(List<Face> faces) {
    }

    public void setActiveArraySize(Rectangle activeArraySize) {
    }

    public void setCropRegion(Rectangle cropRegion) {
    }

    public static class Point {
        public Point(int x, int y) {
        }
    }

    public static class Rectangle {
        public Rectangle(int left, int top, int right, int bottom) {
        }
    }

    public static class Face {
        public Face(Rectangle bounds, int score, int id, Point leftEye, Point rightEye, Point mouth) {
        }
    }
}
