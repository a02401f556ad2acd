// Stand-in for the camera framework's native node library behind core2's NativeNode, for the one node it
// is asked for here: the beauty node (SecBeautyNode, id 100400). Its face detection sees what a camera
// pointed at a person sees: one face, centred in the frame, on each preview frame while detection is on.
package standin.camera;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.node.NativeNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(NativeNode.class)
public class ShadowNativeNode {
    private static final int BEAUTY_NODE = 100400;
    private static final int FACE_DATA = 1;

    private final Map<Integer, NativeNode.NativeCallback> callbacks = new HashMap<>();
    private Size frameSize;
    private boolean faceDetection;

    @Implementation
    protected boolean loadNativeNode(int nodeId) {
        return nodeId == BEAUTY_NODE;
    }

    @Implementation
    protected void releaseNativeNode(long ref) {
        callbacks.clear();
    }

    @Implementation
    protected void setNativeCallback(long ref, int key, NativeNode.NativeCallback callback, long[] types) {
        callbacks.put(key, callback);
    }

    /** Commands 100 and up (init, process, reconfigure, flip) answer whether they worked; the rest are settings. */
    @Implementation
    protected Object _nativeCall(long ref, int key, long type, int count, long cmdType0, long cmdType1, long cmdType2,
                                 Object val0, Object val1, Object val2) {
        switch (key) {
            case 10: // face detection mode
                faceDetection = (Boolean) val0;
                return null;
            case 100: // init (preview size, facing, config)
            case 103: // reconfigure (preview size, ...)
            case 104: // init for video (preview size, facing)
                frameSize = (Size) val0;
                return Boolean.TRUE;
            case 101: // process a preview frame
                if (faceDetection && frameSize != null && callbacks.containsKey(FACE_DATA)) {
                    int w = frameSize.getWidth();
                    int h = frameSize.getHeight();
                    Face face = new Face.Builder().setBounds(new Rect(w / 3, h / 3, w * 2 / 3, h * 2 / 3)).setScore(100).build();
                    callbacks.get(FACE_DATA).onPostEventFromNative(new Face[] {face}, null, null);
                }
                return Boolean.TRUE;
            default:
                return key >= 100 ? Boolean.TRUE : null;
        }
    }
}
