// Stand-in for the sketchbook renderer's scene: keeps the scene objects, camera, lights,
// background, fps limit and frame listeners (the environment goes to the camera; rendering
// quality is ignored), and owns the render
// queue that paces animations. render() draws a plain placeholder picture: the background (its
// bitmap, or the camera's clear colour), the picture of each visible textured plane (in rendering
// order, stretched over its projected corners) and one solid shape per visible avatar, placed by
// projecting the avatar's position and scaled height through the camera.
package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.sketchbook.SBRenderingQuality;
import com.samsung.android.sdk.sketchbook.event.SBRenderQueue;
import com.samsung.android.sdk.sketchbook.rendering.component.SBComponent;
import com.samsung.android.sdk.sketchbook.rendering.light.SBLight;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarPickEvent;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCommon;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeCamera;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRTextureBitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * render() and pick() share one geometry path. Each call rebuilds the view-projection from the
 * camera's inverse world transform and its projection. getAvatarBounds projects the avatar's
 * origin (the feet) and a point bodyHeight along its transform's Y column (the head), then makes a
 * rectangle 0.4 times as wide as it is tall. pick() walks the visible avatars from last to first,
 * so the one drawn last, on top, wins; it splits the rectangle's height into head (top 30%), top
 * (to 65%) and bottom. The render queue is created on first use, setFpsLimit included, and cleanUp
 * drops it.
 */
public class SBScene {
    /** Body heights in the model's own units (cm); the avatar's transform scales them. */
    private static final float ADULT_HEIGHT = 170f;
    private static final float KID_HEIGHT = 110f;

    private final SBSceneObject root = new SBSceneObject();
    private final SBCamera camera = new SBCamera(new SXRNodeCamera());
    private final List<SBLight> lights = new ArrayList<>();
    private final List<SBDrawFrameListener> drawFrameListeners = new CopyOnWriteArrayList<>();
    private SBRenderQueue renderQueue;
    private SBTexture backgroundTexture;
    private int fpsLimit = 60;
    private boolean continuousRendering;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SBScene() {
        root.setName("SceneRoot");
    }

    public SBCamera getCamera() {
        return camera;
    }

    public SBSceneObject getRoot() {
        return root;
    }

    public void addSceneObject(SBSceneObject sceneObject) {
        root.addChildObject(sceneObject);
    }

    public void removeSceneObject(SBSceneObject sceneObject) {
        root.removeChildObject(sceneObject);
    }

    public void addLight(SBLight light) {
        lights.add(light);
    }

    public void removeLight(String name) {
        lights.removeIf(light -> name != null && name.equals(light.getName()));
    }

    public List<SBLight> getLights() {
        return new ArrayList<>(lights);
    }

    /** The largest single-light contribution (intensity times colour magnitude); 0 without lights. */
    public double getMaxLightContribution() {
        double max = 0;
        for (SBLight light : lights) {
            max = Math.max(max, light.getLightContribution());
        }
        return max;
    }

    public void applyEnvironment(SBEnvironment environment) {
        camera.applyEnvironment(environment);
    }

    public void setBackgroundTexture(SBTexture texture) {
        backgroundTexture = texture;
    }

    public void setRenderingQuality(Context context, SBRenderingQuality quality) {
    }

    public void setFpsLimit(int fps) {
        fpsLimit = fps;
        getRenderQueue().setFPS(fps);
    }

    public int getFpsLimit() {
        return fpsLimit;
    }

    public void setContinuousRendering(boolean continuous) {
        continuousRendering = continuous;
    }

    public boolean isContinuousRendering() {
        return continuousRendering;
    }

    public SBRenderQueue getRenderQueue() {
        if (renderQueue == null) {
            renderQueue = new SBRenderQueue();
        }
        return renderQueue;
    }

    public void addDrawFrameListener(SBDrawFrameListener listener) {
        if (!drawFrameListeners.contains(listener)) {
            drawFrameListeners.add(listener);
        }
    }

    public void removeDrawFrameListener(SBDrawFrameListener listener) {
        drawFrameListeners.remove(listener);
    }

    /** One frame: each draw-frame listener is called once. */
    protected void dispatchFrame() {
        for (SBDrawFrameListener listener : drawFrameListeners) {
            listener.onFrame();
        }
    }

    /** Tells every component in the scene that listens for scene updates. */
    public void notifySceneUpdated() {
        root.forEachSceneObject(object -> {
            for (SBComponent component : object.getComponents()) {
                if (component instanceof SceneUpdateListener) {
                    ((SceneUpdateListener) component).onSceneUpdated(this);
                }
            }
        });
    }

    public void cleanUp() {
        drawFrameListeners.clear();
        lights.clear();
        if (renderQueue != null) {
            renderQueue.cleanUp();
            renderQueue = null;
        }
        camera.cleanUp();
    }

    // ---- placeholder rendering

    private List<SBAvatar> visibleAvatars() {
        final List<SBAvatar> avatars = new ArrayList<>();
        root.forEachSceneObject(object -> {
            if (object instanceof SBAvatar && isShown(object.getNativeObject())) {
                avatars.add((SBAvatar) object);
            }
        });
        return avatars;
    }

    /** Textured meshes among the scene objects (not the avatars' own parts), in rendering order. */
    private List<SXRNodeMesh> visiblePlanes() {
        final List<SXRNodeMesh> planes = new ArrayList<>();
        collectPlanes(root, planes);
        planes.sort(Comparator.comparingInt(SXRNodeMesh::getRenderingOrder));
        return planes;
    }

    private void collectPlanes(SBSceneObject object, List<SXRNodeMesh> planes) {
        if (object instanceof SBAvatar) {
            return;
        }
        final SXRNode node = object.getNativeObject();
        if (node instanceof SXRNodeMesh && isShown(node) && textureOf((SXRNodeMesh) node) != null) {
            planes.add((SXRNodeMesh) node);
        }
        for (SBSceneObject child : object.getChildObjects()) {
            collectPlanes(child, planes);
        }
    }

    private static Bitmap textureOf(SXRNodeMesh mesh) {
        final SXRMaterial material = mesh.getMaterial();
        if (!(material instanceof SXRMaterialCommon) || mesh.getGeometry() == null) {
            return null;
        }
        final Object texture = ((SXRMaterialCommon) material).getValue("SGTexture");
        final Bitmap bitmap = texture instanceof SXRTextureBitmap ? ((SXRTextureBitmap) texture).getBitmap() : null;
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    private void drawPlane(Canvas canvas, SXRNodeMesh plane, int width, int height) {
        final float[] b = plane.getGeometry().getBounds();
        final float[] world = plane.getWorldTransform().toArray();
        final float[] vp = viewProjection();
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (float[] corner : new float[][]{{b[0], b[1]}, {b[2], b[1]}, {b[0], b[3]}, {b[2], b[3]}}) {
            final float x = world[0] * corner[0] + world[4] * corner[1] + world[12];
            final float y = world[1] * corner[0] + world[5] * corner[1] + world[13];
            final float z = world[2] * corner[0] + world[6] * corner[1] + world[14];
            final float[] p = project(vp, x, y, z, width, height);
            if (p == null) {
                return;
            }
            left = Math.min(left, p[0]);
            right = Math.max(right, p[0]);
            top = Math.min(top, p[1]);
            bottom = Math.max(bottom, p[1]);
        }
        canvas.drawBitmap(textureOf(plane), null, new RectF(left, top, right, bottom), null);
    }

    private static boolean isShown(SXRNode node) {
        for (SXRNode n = node; n != null; n = n.getParent()) {
            if (!n.getVisibility()) {
                return false;
            }
        }
        return true;
    }

    /** Projects a world point to pixels: {x, y}, or null behind the camera. */
    private float[] project(float[] viewProjection, float x, float y, float z, int width, int height) {
        final float[] m = viewProjection;
        final float cx = m[0] * x + m[4] * y + m[8] * z + m[12];
        final float cy = m[1] * x + m[5] * y + m[9] * z + m[13];
        final float cw = m[3] * x + m[7] * y + m[11] * z + m[15];
        if (cw <= 1e-6f) {
            return null;
        }
        return new float[]{(cx / cw + 1f) * 0.5f * width, (1f - cy / cw) * 0.5f * height};
    }

    private float[] viewProjection() {
        final SXRMatrix4f view = camera.getNativeObject().getWorldTransform().inverse();
        return camera.getProjection().multiply(view).toArray();
    }

    /** The placeholder's screen rectangle for an avatar, or null when it is off camera. */
    public RectF getAvatarBounds(SBAvatar avatar, int width, int height) {
        final SXRMatrix4f world = avatar.getNativeObject().getWorldTransform();
        final float bodyHeight = (avatar.getBodyType() == SBAvatar.BodyType.KID_MALE
                || avatar.getBodyType() == SBAvatar.BodyType.KID_FEMALE) ? KID_HEIGHT : ADULT_HEIGHT;
        final float[] vp = viewProjection();
        final float[] feet = project(vp, world.getElement(12), world.getElement(13), world.getElement(14), width, height);
        final float[] head = project(vp, world.getElement(12) + world.getElement(4) * bodyHeight,
                world.getElement(13) + world.getElement(5) * bodyHeight,
                world.getElement(14) + world.getElement(6) * bodyHeight, width, height);
        if (feet == null || head == null) {
            return null;
        }
        final float h = Math.abs(feet[1] - head[1]);
        final float w = h * 0.4f;
        final float cx = (feet[0] + head[0]) / 2f;
        return new RectF(cx - w / 2f, Math.min(feet[1], head[1]), cx + w / 2f, Math.max(feet[1], head[1]));
    }

    private static int colorOf(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case FEMALE:
                return Color.rgb(0xD8, 0x4A, 0x7E);
            case KID_MALE:
                return Color.rgb(0x2E, 0x9E, 0x5B);
            case KID_FEMALE:
                return Color.rgb(0xE0, 0x8A, 0x1E);
            default:
                return Color.rgb(0x2F, 0x6F, 0xD6);
        }
    }

    public void render(Canvas canvas, int width, int height) {
        final Bitmap background = backgroundTexture == null ? null : backgroundTexture.getBitmap();
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        } else {
            final SXRNodeCamera nativeCamera = (SXRNodeCamera) camera.getNativeObject();
            canvas.drawColor(nativeCamera.isClearColorEnabled() ? nativeCamera.getClearColor() : Color.BLACK);
        }
        for (SXRNodeMesh plane : visiblePlanes()) {
            drawPlane(canvas, plane, width, height);
        }
        for (SBAvatar avatar : visibleAvatars()) {
            final RectF bounds = getAvatarBounds(avatar, width, height);
            if (bounds == null) {
                continue;
            }
            paint.setColor(colorOf(avatar.getBodyType()));
            canvas.drawRoundRect(bounds, bounds.width() / 2f, bounds.width() / 2f, paint);
        }
    }

    /** Picks the nearest avatar placeholder under (x, y) and reports the collider it hit. */
    public boolean pick(float x, float y, int width, int height) {
        final List<SBAvatar> avatars = visibleAvatars();
        for (int i = avatars.size() - 1; i >= 0; i--) {
            final SBAvatar avatar = avatars.get(i);
            final RectF bounds = getAvatarBounds(avatar, width, height);
            if (bounds == null || !bounds.contains(x, y)) {
                continue;
            }
            final float part = (y - bounds.top) / Math.max(1f, bounds.height());
            final SBAvatarPickEvent.ColliderType collider = part < 0.3f ? SBAvatarPickEvent.ColliderType.HEAD
                    : part < 0.65f ? SBAvatarPickEvent.ColliderType.TOP : SBAvatarPickEvent.ColliderType.BOTTOM;
            return avatar.dispatchPick(collider);
        }
        return false;
    }
}
