// Stand-in for one scene classifier result: the scene category, where it is and how sure.
package vizinsight.atl.vzimageclassifier;

import android.graphics.Rect;

public class VZEntity {
    private final SceneDetector.SceneCategory mCategoryId;
    private final Rect mRegion;
    private final float mScore;

    public VZEntity(SceneDetector.SceneCategory categoryId, Rect region, float score) {
        mCategoryId = categoryId;
        mRegion = region;
        mScore = score;
    }

    public SceneDetector.SceneCategory getCategoryId() {
        return mCategoryId;
    }

    public Rect getRegion() {
        return mRegion;
    }

    public float getScore() {
        return mScore;
    }
}
