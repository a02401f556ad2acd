// Stand-in for the scene classifier's per-frame hints (faces, active array, crop, AE/AF state).
package vizinsight.atl.vzimageclassifier;

import java.util.List;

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
        public final int x;
        public final int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Rectangle {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Rectangle(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class Face {
        public final Rectangle bounds;
        public final int score;
        public final int id;
        public final Point leftEye;
        public final Point rightEye;
        public final Point mouth;

        public Face(Rectangle bounds, int score, int id, Point leftEye, Point rightEye, Point mouth) {
            this.bounds = bounds;
            this.score = score;
            this.id = id;
            this.leftEye = leftEye;
            this.rightEye = rightEye;
            this.mouth = mouth;
        }
    }
}
