// Stands in for the window system's surfaces: a SurfaceView's holder makes a Surface once the view
// is attached, laid out and visible and reports surfaceCreated, then surfaceChanged with the buffer size
// (the fixed size when one is set, else the view's size) and surfaceDestroyed when the view goes or hides;
// a SurfaceTexture keeps the buffer size given to setDefaultBufferSize, which sizeOf reads back for
// a Surface made over it (the Surface carries the texture's name).
package standin.camera;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShadowWindowSurfaces {
    private ShadowWindowSurfaces() {
    }

    /** Buffer sizes by texture; a Surface made over a texture is named after it (its toString). */
    private static final Map<SurfaceTexture, Size> SIZES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The buffer size of a Surface made over a SurfaceTexture, or null when none was set. */
    public static Size sizeOf(Surface surface) {
        String name = surface == null ? null : ReflectionHelpers.getField(surface, "mName");
        synchronized (SIZES) {
            for (Map.Entry<SurfaceTexture, Size> entry : SIZES.entrySet()) {
                if (entry.getKey().toString().equals(name)) return entry.getValue();
            }
        }
        return null;
    }

    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        @RealObject private SurfaceTexture texture;

        @Implementation
        protected void setDefaultBufferSize(int width, int height) {
            SIZES.put(texture, new Size(width, height));
        }
    }

    @Implements(SurfaceView.class)
    public static class View extends ShadowSurfaceView {
        @RealObject private SurfaceView view;
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> holder.update());
            // A visibility change redraws without a new layout.
            view.getViewTreeObserver().addOnPreDrawListener(() -> {
                holder.update();
                return true;
            });
            view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(android.view.View v) {
                }

                @Override
                public void onViewDetachedFromWindow(android.view.View v) {
                    v.removeOnAttachStateChangeListener(this);
                    holder.destroy();
                }
            });
        }

        private class Holder implements SurfaceHolder {
            private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
            private Surface surface;
            private SurfaceTexture texture;
            private int format = PixelFormat.RGB_565;
            private int fixedWidth;
            private int fixedHeight;
            private int width;
            private int height;

            /** On the UI thread: make the surface on the first layout, report a new size after. */
            void update() {
                if (view.getVisibility() != android.view.View.VISIBLE) {
                    destroy();
                    return;
                }
                int w = fixedWidth > 0 ? fixedWidth : view.getWidth();
                int h = fixedHeight > 0 ? fixedHeight : view.getHeight();
                if (w <= 0 || h <= 0 || !view.isAttachedToWindow() || (surface != null && w == width && h == height)) {
                    return;
                }
                width = w;
                height = h;
                boolean created = surface == null;
                if (created) {
                    texture = new SurfaceTexture(0);
                    surface = new Surface(texture);
                }
                texture.setDefaultBufferSize(w, h);
                for (Callback callback : callbacks) {
                    if (created) callback.surfaceCreated(this);
                    callback.surfaceChanged(this, format, w, h);
                }
            }

            void destroy() {
                if (surface == null) return;
                for (Callback callback : callbacks) callback.surfaceDestroyed(this);
                surface.release();
                texture.release();
                surface = null;
                texture = null;
            }

            @Override
            public void addCallback(Callback callback) {
                if (!callbacks.contains(callback)) callbacks.add(callback);
            }

            @Override
            public void removeCallback(Callback callback) {
                callbacks.remove(callback);
            }

            @Override
            public boolean isCreating() {
                return false;
            }

            @Override
            public void setType(int type) {
            }

            @Override
            public void setFixedSize(int width, int height) {
                fixedWidth = width;
                fixedHeight = height;
                view.post(this::update);
            }

            @Override
            public void setSizeFromLayout() {
                setFixedSize(0, 0);
            }

            @Override
            public void setFormat(int format) {
                this.format = format;
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }

            @Override
            public Canvas lockCanvas() {
                return lockCanvas(null);
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return surface == null ? null : surface.lockCanvas(dirty);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                surface.unlockCanvasAndPost(canvas);
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        }
    }
}
