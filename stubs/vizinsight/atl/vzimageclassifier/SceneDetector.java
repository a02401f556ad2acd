// Stand-in for the scene classifier engine (a native model that names the scene in preview
// frames). A device without the model supports no scene: its start reports failure, the
// category list is empty and classify finds nothing (null).
package vizinsight.atl.vzimageclassifier;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SceneDetector {
    public enum SceneCategory {
        SCENE_INVALID(-1);

        private final int mValue;

        SceneCategory(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface StatusChangeListener {
        void onInitComplete(boolean success);
    }

    public SceneDetector(Context context, int type) {
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        if (listener != null) {
            listener.onInitComplete(false);
        }
    }

    public List<SceneCategory> getSupportedSceneCategory() {
        return new ArrayList<>();
    }

    public int getIdleTime() {
        return 0;
    }

    public List<VZEntity> classify(ByteBuffer image, int width, int height, int rowStride,
                                   int heightSlice, int format, int orientation,
                                   SceneDetectorParam param) {
        return null;
    }
}
