// Stands in for the device's cameras (the camera HAL behind camera2): every CameraManager finds a
// back camera "0" and a front camera "1" whose characteristics carry the AOSP keys and the Samsung
// vendor keys the camera framework reads; a capture session answers single and burst requests,
// once or repeating (about 30 frames a second), with onCaptureStarted/Progressed/Completed per frame
// and a TotalCaptureResult holding the sensor timestamp and the AF/AE/AWB states a camera reports
// (an AF trigger ends in FOCUSED_LOCKED). A repeating request's frame is also drawn, plain grey,
// into each image reader among its outputs, whose image then has the planes of a plain grey frame
// of the reader's size and format. An open device takes the audio restriction set on it.
package standin.camera;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class ShadowCameraDevice {
    private ShadowCameraDevice() {
    }

    /** Preview (PRIVATE, 34) and thumbnail (YUV_420_888, 35) sizes of both cameras. */
    private static final int[][] PREVIEW_SIZES = {{1920, 1080}, {1440, 1080}, {1088, 1088}, {1280, 720}, {960, 720}, {720, 720}};
    private static final int[][] THUMBNAIL_SIZES = {{512, 384}, {512, 288}, {384, 384}};

    private static int[] streamRows(int format, int[][] sizes) {
        int[] rows = new int[sizes.length * 4];
        for (int i = 0; i < sizes.length; i++) {
            rows[i * 4] = format;
            rows[i * 4 + 1] = sizes[i][0];
            rows[i * 4 + 2] = sizes[i][1];
        }
        return rows;
    }

    /**
     * These values are fixed on every call rather than reported by a HAL: both cameras get a
     * 4000x3000 array, and only orientation, AF modes and regions, focus distance and flash depend
     * on facing.
     */
    static CameraCharacteristics characteristics(int facing) {
        boolean back = facing == CameraCharacteristics.LENS_FACING_BACK;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics keys = Shadow.extract(characteristics);
        keys.set(CameraCharacteristics.LENS_FACING, facing);
        keys.set(CameraCharacteristics.SENSOR_ORIENTATION, back ? 90 : 270);
        keys.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        keys.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        keys.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        keys.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        keys.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, back ? new int[] {0, 1, 3, 4} : new int[] {0});
        keys.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, back ? 10f : 0f);
        keys.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1});
        keys.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1});
        keys.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        keys.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, back ? 1 : 0);
        keys.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        keys.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, back);
        keys.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f);
        keys.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[] {new Size(0, 0), new Size(512, 384)});
        keys.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[] {0, 1});
        keys.set(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT, 10);
        keys.set(SemCameraCharacteristics.CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES, new int[] {15, 30});
        keys.set(SemCameraCharacteristics.SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS, streamRows(34, PREVIEW_SIZES));
        keys.set(SemCameraCharacteristics.SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS, streamRows(35, THUMBNAIL_SIZES));
        return characteristics;
    }

    /**
     * A CameraManager that finds the back and the front camera whenever it is asked (a manager kept
     * across tests still finds them after Robolectric forgets its cameras).
     */
    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        /**
         * Robolectric's manager starts with no cameras, so "0" and "1" are added again whenever
         * its list is empty.
         */
        private synchronized void installCameras() {
            try {
                if (super.getCameraIdList().length > 0) return;
            } catch (CameraAccessException e) {
                throw new IllegalStateException(e);
            }
            addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK));
            addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        }

        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException {
            installCameras();
            return super.getCameraIdList();
        }

        @Implementation
        @Override
        protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
            installCameras();
            return super.getCameraCharacteristics(cameraId);
        }

        @Implementation(minSdk = 35)
        @Override
        protected CameraDevice openCameraDeviceUserAsync(String cameraId, CameraDevice.StateCallback callback,
                Executor executor, int uid, int oomScoreOffset, int rotationOverride) {
            installCameras();
            return super.openCameraDeviceUserAsync(cameraId, callback, executor, uid, oomScoreOffset, rotationOverride);
        }
    }

    /** A capture session whose frames come back through the request's callback. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private static final long FRAME_MS = 33;
        private static final int SCENE_COLOR = 0xFF808080;

        @RealObject private CameraCaptureSessionImpl session;
        private int sequence;
        private long frameNumber;
        private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        /** The repeating burst and its callback; null when nothing repeats. */
        private Runnable repeating;
        private Handler repeatingHandler;

        /**
         * With a null handler, camera2 throws IllegalArgumentException when the calling thread has
         * no looper; here the main looper is used instead.
         */
        private static Handler handlerOf(Handler handler) {
            return handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        private static int orZero(Integer value) {
            return value != null ? value : 0;
        }

        /** Answers one request: the three callbacks with a result as the sensor reports it. */
        private synchronized void frame(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, int sequenceId) {
            // A start trigger locks focus at once, whatever the AF mode, skipping the scanning
            // states and the NOT_FOCUSED_LOCKED outcome a camera can report; AE and AWB are always
            // CONVERGED.
            Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
            if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
                afState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
            } else if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL) {
                afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
            }
            long number = frameNumber++;
            long timestamp = SystemClock.elapsedRealtimeNanos();
            TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
            ShadowCaptureResult values = Shadow.extract(result);
            values.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
            values.set(CaptureResult.CONTROL_AF_MODE, orZero(request.get(CaptureRequest.CONTROL_AF_MODE)));
            values.set(CaptureResult.CONTROL_AF_TRIGGER, orZero(trigger));
            values.set(CaptureResult.CONTROL_AE_MODE, orZero(request.get(CaptureRequest.CONTROL_AE_MODE)));
            values.set(CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER, orZero(request.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER)));
            values.set(CaptureResult.CONTROL_AF_STATE, afState);
            values.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
            values.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
            values.set(CaptureResult.LENS_STATE, CaptureResult.LENS_STATE_STATIONARY);
            ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
            ReflectionHelpers.setField(CaptureResult.class, result, "mSequenceId", sequenceId);
            ReflectionHelpers.setField(CaptureResult.class, result, "mFrameNumber", number);
            // onCaptureProgressed runs exactly once with the complete result, whereas camera2
            // sends zero or more partial results.
            if (callback == null) return;
            callback.onCaptureStarted(session, request, timestamp, number);
            callback.onCaptureProgressed(session, request, result);
            callback.onCaptureCompleted(session, request, result);
        }

        /**
         * An empty list is accepted here and completes with the current frame number as last,
         * where camera2 rejects an empty burst with IllegalArgumentException; single captures also
         * draw nothing into image readers, unlike camera2, where each capture fills its target
         * surfaces.
         */
        private int burst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            int sequenceId = ++sequence;
            handlerOf(handler).post(() -> {
                long last = frameNumber;
                for (CaptureRequest request : requests) {
                    frame(request, callback, sequenceId);
                    last = frameNumber - 1;
                }
                if (callback != null) callback.onCaptureSequenceCompleted(session, sequenceId, last);
            });
            return sequenceId;
        }

        private synchronized int repeat(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            stopRepeatingFrames();
            int sequenceId = ++sequence;
            Handler target = handlerOf(handler);
            Runnable[] next = new Runnable[1];
            next[0] = () -> {
                synchronized (this) {
                    if (repeating != next[0]) return;
                }
                for (CaptureRequest request : requests) {
                    frame(request, callback, sequenceId);
                    deliverImages(request);
                }
                target.postDelayed(next[0], FRAME_MS);
            };
            repeating = next[0];
            repeatingHandler = target;
            // The sensor's first frame also comes a frame of real time after the request, as on a device,
            // so the caller records the returned sequence id first however fast the shared clock moves.
            target.postDelayed(() -> {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                next[0].run();
            }, FRAME_MS);
            return sequenceId;
        }

        /** The scene the camera sees, drawn into each image reader the request targets (not the preview texture). */
        private static void deliverImages(CaptureRequest request) {
            for (Surface output : request.getTargets()) {
                // Only surfaces with no window size get the fill, and each gets the same grey
                // whatever its format.
                if (ShadowWindowSurfaces.sizeOf(output) == null && output.isValid()) {
                    Canvas canvas = output.lockCanvas(null);
                    canvas.drawColor(SCENE_COLOR);
                    output.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Stopping or replacing the repeating request never calls onCaptureSequenceCompleted or
         * onCaptureSequenceAborted for the old sequence, unlike camera2.
         */
        private synchronized void stopRepeatingFrames() {
            if (repeating != null) repeatingHandler.removeCallbacks(repeating);
            repeating = null;
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return repeat(Collections.singletonList(request), callback, handler);
        }

        @Implementation
        protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return repeat(requests, callback, handler);
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return burst(Collections.singletonList(request), callback, handler);
        }

        @Implementation
        protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return burst(requests, callback, handler);
        }

        @Implementation
        protected void stopRepeating() {
            stopRepeatingFrames();
        }

        /**
         * Captures already posted by capture or captureBurst still run, whereas camera2 discards
         * pending requests here.
         */
        @Implementation
        protected void abortCaptures() {
            stopRepeatingFrames();
        }

        @Implementation
        @Override
        protected void close() {
            stopRepeatingFrames();
            super.close();
        }
    }

    /** An image that a camera frame put into an image reader: its planes hold a plain grey frame. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Image extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws ReflectiveOperationException {
            android.media.Image frame = (android.media.Image) image;
            int width = frame.getWidth();
            int height = frame.getHeight();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object[] planes = (Object[]) Array.newInstance(planeClass, numPlanes);
            // A JPEG reader gets raw 0x80 bytes, width times height, instead of a compressed
            // picture: getBitsPerPixel gives -1 for JPEG, so the byte count per pixel falls to 1.
            boolean yuv = readerFormat == ImageFormat.YUV_420_888 && numPlanes == 3;
            int pixelBytes = Math.max(1, ImageFormat.getBitsPerPixel(readerFormat) / 8);
            for (int i = 0; i < numPlanes; i++) {
                int rowStride = yuv ? (i == 0 ? width : width / 2) : width * pixelBytes;
                int rows = yuv && i > 0 ? height / 2 : height;
                byte[] grey = new byte[rowStride * rows];
                Arrays.fill(grey, (byte) 0x80);
                planes[i] = plane.newInstance(image, rowStride, yuv ? 1 : pixelBytes, ByteBuffer.wrap(grey));
            }
            return planes;
        }
    }

    /** An open camera device: it takes the audio restriction the app sets while it records. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        /**
         * The mode is dropped, while camera2 passes it on to the camera service.
         */
        @Implementation
        protected void setCameraAudioRestriction(int mode) {
        }
    }
}
