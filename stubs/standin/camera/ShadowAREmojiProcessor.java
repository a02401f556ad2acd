// Stands in for the avatar renderer's native library (ARCameraProcessor_v2_jni behind
// camera.aremoji.legacy.AREmojiProcessor): nSetup gives the processor a native context (released by
// nRelease), the preview size is the output surface's buffer size, and nSnapCapture posts the
// picture event with a JPEG of the renderer's placeholder frame: a plain grey frame with one solid
// disc where an emoji is loaded; nSnapShot posts the snapshot event with that frame's pixels; while
// a recording surface is set, that frame is drawn into it about 30 times a second. The other natives
// keep Robolectric's answer (0/false).
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.aremoji.legacy.AREmojiProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = AREmojiProcessor.class, isInAndroidSdk = false)
public class ShadowAREmojiProcessor {
    private static final AtomicLong CONTEXTS = new AtomicLong();
    /** The renderer's event for a taken picture (the processor's MSG_OBJECT_DETECTED, 3). */
    private static final int EVENT_PICTURE = 3;
    /** The renderer's event for a preview snapshot (the processor's MSG_PICTURE_TAKEN, 2). */
    private static final int EVENT_SNAPSHOT = 2;
    private static final int PLACEHOLDER_COLOR = 0xFF3A3A3A;
    private static final int EMOJI_COLOR = 0xFFFFB300;
    private static final long FRAME_MS = 33;

    @RealObject private AREmojiProcessor processor;
    private Object weakThis;
    private Surface outputSurface;
    private String emoji;
    private volatile Surface recordingSurface;

    @Implementation
    protected void nSetup(Object weakThis) {
        this.weakThis = weakThis;
        ReflectionHelpers.setField(processor, "mNativeContext", CONTEXTS.incrementAndGet());
    }

    @Implementation
    protected void nRelease() {
        ReflectionHelpers.setField(processor, "mNativeContext", 0L);
    }

    @Implementation
    protected void nSetOutputSurface(Object surface) {
        outputSurface = (Surface) surface;
    }

    @Implementation
    protected boolean nSetEffectAssetManager(String effect, Object manager) {
        emoji = effect;
        return true;
    }

    @Implementation
    protected boolean nSetEffectInternal(int action) {
        if (action == 400) emoji = null; // the clear-all action
        return true;
    }

    private Size previewSize() {
        Size size = ShadowWindowSurfaces.sizeOf(outputSurface);
        return size != null ? size : new Size(1, 1);
    }

    @Implementation
    protected float nGetEffectParameterType1(int paramType, float x, float y) {
        if (paramType == 1006) return previewSize().getWidth();
        if (paramType == 1007) return previewSize().getHeight();
        return 0f;
    }

    /** The renderer's placeholder frame: plain grey, with one solid disc where an emoji is loaded. */
    private void drawPlaceholder(Canvas canvas, Size size) {
        canvas.drawColor(PLACEHOLDER_COLOR);
        if (emoji != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(EMOJI_COLOR);
            canvas.drawCircle(size.getWidth() / 2f, size.getHeight() / 2f, Math.min(size.getWidth(), size.getHeight()) / 4f, paint);
        }
    }

    /** While a recording surface is set, the placeholder frame is drawn into it about 30 times a second. */
    @Implementation
    protected void nSetRecordingSurface(Object surface) {
        Surface target = (Surface) surface;
        recordingSurface = target;
        if (target == null) return;
        Thread recorder = new Thread(() -> {
            while (recordingSurface == target && target.isValid()) {
                Canvas canvas = target.lockCanvas(null);
                drawPlaceholder(canvas, previewSize());
                target.unlockCanvasAndPost(canvas);
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "AREmojiRecordingFrames");
        recorder.setDaemon(true);
        recorder.start();
    }

    @Implementation
    protected void nSnapCapture() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        placeholderFrame().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        postEvent(EVENT_PICTURE, jpeg.toByteArray());
    }

    /** The preview snapshot: the placeholder frame's ARGB pixels, at the preview size. */
    @Implementation
    protected void nSnapShot() {
        Bitmap frame = placeholderFrame();
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        postEvent(EVENT_SNAPSHOT, pixels.array());
    }

    private Bitmap placeholderFrame() {
        Size size = previewSize();
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        drawPlaceholder(new Canvas(frame), size);
        return frame;
    }

    private void postEvent(int event, byte[] data) {
        ReflectionHelpers.callStaticMethod(AREmojiProcessor.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, data));
    }
}
