// Stand-in for the scene classifier's teardown helper. With no engine there is nothing to free.
package vizinsight.atl.vzimageclassifier;

public class SceneDetectorDestroyer {
    private static final SceneDetectorDestroyer INSTANCE = new SceneDetectorDestroyer();

    public static SceneDetectorDestroyer instance() {
        return INSTANCE;
    }

    public void destroy(SceneDetector... detectors) {
    }
}
