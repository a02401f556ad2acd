// Stand-in (a Robolectric shadow of android.media.MediaCodec) for the device's video encoder: an
// encoder configured for Surface input hands out an input Surface; once started, each frame drawn into
// it becomes one encoded output buffer holding that frame as a JPEG (a plain still-image codec; key
// frames at the configured I-frame interval), after one output format change; signalEndOfInputStream ends the stream with an
// end-of-stream buffer. Callbacks reach the callback set by setCallback, before or after configure.
package standin.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.IHwBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaCodec.class)
public class VideoEncoderShadow {
    // MediaCodec's event and callback codes for events that come from the codec
    private static final int EVENT_CALLBACK = 1;
    private static final int CB_OUTPUT_AVAILABLE = 2;
    private static final int CB_OUTPUT_FORMAT_CHANGE = 4;

    @RealObject
    private MediaCodec realCodec;
    private final Map<String, Object> format = new HashMap<>();
    private final Map<Integer, ByteBuffer> outputBuffers = new HashMap<>();
    private InputSurface input;
    private boolean started;
    private boolean inputEnded;
    private boolean formatChanged;
    private int nextIndex;
    private long lastKeyFrameUs = -1;

    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            IHwBinder descramblerBinder, int flags) {
        format.clear();
        for (int i = 0; keys != null && i < keys.length; i++) {
            format.put(keys[i], values[i]);
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        input = new InputSurface(Bitmap.createBitmap((Integer) format.get(MediaFormat.KEY_WIDTH),
                (Integer) format.get(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888), new Handler(looper));
        return input;
    }

    @Implementation
    protected void native_start() {
        started = true;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        if (started && !inputEnded) {
            inputEnded = true;
            queueOutput(new byte[0], SystemClock.elapsedRealtimeNanos() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implementation
    protected ByteBuffer getBuffer(boolean input, int index) {
        return input ? null : outputBuffers.get(index);
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render, boolean updatePts, long timeNs) {
        outputBuffers.remove(index);
    }

    @Implementation
    protected void native_stop() {
        started = false;
        outputBuffers.clear();
    }

    @Implementation
    protected void native_release() {
        started = false;
        outputBuffers.clear();
        if (input != null) {
            input.release();
            input = null;
        }
    }

    /** The input surface: each canvas posted to it is one frame, compressed as a JPEG. */
    private class InputSurface extends Surface {
        private final Bitmap frame;
        private final Handler handler;
        private volatile boolean released;

        InputSurface(Bitmap frame, Handler handler) {
            this.frame = frame;
            this.handler = handler;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas(null);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            if (started && !inputEnded) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                handler.post(() -> onFrameDrawn(this, jpeg.toByteArray()));
            }
        }

        @Override
        public boolean isValid() {
            return !released;
        }

        @Override
        public void release() {
            released = true;
        }
    }

    /** One frame posted to the input surface: encoded while the codec runs. */
    private void onFrameDrawn(InputSurface surface, byte[] jpeg) {
        if (surface != input || !started || inputEnded) {
            return;
        }
        long timeUs = SystemClock.elapsedRealtimeNanos() / 1000;
        if (!formatChanged) {
            formatChanged = true;
            post(CB_OUTPUT_FORMAT_CHANGE, 0, new HashMap<>(format));
        }
        boolean keyFrame = lastKeyFrameUs < 0 || timeUs - lastKeyFrameUs >= keyFrameIntervalUs();
        if (keyFrame) {
            lastKeyFrameUs = timeUs;
        }
        queueOutput(jpeg, timeUs, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    private long keyFrameIntervalUs() {
        Object interval = format.get(MediaFormat.KEY_I_FRAME_INTERVAL);
        return interval instanceof Number ? (long) (((Number) interval).floatValue() * 1_000_000L) : 0L;
    }

    private void queueOutput(byte[] data, long timeUs, int flags) {
        int index = nextIndex++;
        outputBuffers.put(index, ByteBuffer.wrap(data));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, timeUs, flags);
        post(CB_OUTPUT_AVAILABLE, index, info);
    }

    /** Hands an event to the codec's callback handler, as the codec's native side does. */
    private void post(int callbackType, int index, Object payload) {
        try {
            Method post = MediaCodec.class.getDeclaredMethod("postEventFromNative",
                    int.class, int.class, int.class, Object.class);
            post.setAccessible(true);
            post.invoke(realCodec, EVENT_CALLBACK, callbackType, index, payload);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
