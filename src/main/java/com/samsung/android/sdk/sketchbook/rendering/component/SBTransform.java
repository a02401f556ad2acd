package com.samsung.android.sdk.sketchbook.rendering.component;

import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRVector3f;

/**
 * The {@code SBTransform} class can be used to
 * deal with {@link SBSceneObject} geometry
 * such as rotating, moving, and scaling object
 *
 * </p>
 * <p>
 * You can customize the object's transform, by calling the methods
 * shown below:
 * </p>
 * <p>
 * <ul>
 * <li> {@link SBTransform#setPosition(float, float, float)} to set object position</li>
 * <li> {@link SBTransform#setPositionX(float)} to set object position in the X axis</li>
 * <li> {@link SBTransform#setPositionY(float)} to set object position in the Y axis</li>
 * <li> {@link SBTransform#setPositionZ(float)} to set object position in the Z axis</li>
 * <li> {@link SBTransform#setRotation(float, float, float)} to set object rotation (x,y,z)</li>
 * <li> {@link SBTransform#setRotation(float, float, float, float)} ()} to set object rotation (quaternion)</li>
 * <li> {@link SBTransform#setRotationX(float)} (float)} to set object rotation on the X axis</li>
 * <li> {@link SBTransform#setRotationY(float)} (float)} to set object rotation on the Y axis</li>
 * <li> {@link SBTransform#setRotationZ(float)} (float)} to set object rotation on the Z axis</li>
 * <li> {@link SBTransform#setScale(float, float, float)} to scale the object.</li>
 * <li> {@link SBTransform#applyScaleFactor(float)} (float)} to scale the object.</li>
 * <li> {@link SBTransform#getLocalTransform()} ()} to get the object local transform.</li>
 * <li> {@link SBTransform#getWorldTransform()} ()} to get the object world transform matrix.</li>
 * <li> {@link SBTransform#getLocalTransformInv()} ()} to get the inverse local transform matrix.</li>
 * <li> {@link SBTransform#getWorldTransformInv()} ()} to get the inverse world transform matrix.</li>
 * </ul>
 * </p>
 */
public class SBTransform extends SBComponent {

    /**
     * Every call reads or writes this native node directly; nothing is cached.
     */
    private final SXRNode nativeObject;

    /**
     * @hide
     */
    public SBTransform(final SXRNode nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * @hide
     */
    public static void copy(SBTransform src, SBTransform dst) {
        // Position, rotation and scale are copied; the pivot is not.
        dst.setPosition(src.getPosition());
        dst.nativeObject.setRotation(src.nativeObject.getRotation());
        dst.setScale(src.getScale());
    }

    /**
     * Set object rotation.
     *
     * @param rotation is the rotations of the object on the x, y and z axes
     *
     */
    public void setRotation(float[] rotation) {
        // The array must have at least three elements.
        nativeObject.setRotation(rotation[0], rotation[1], rotation[2]);
    }

    /**
     * Set object rotation.
     *
     * @param w theta rotation component(W)
     * @param x eulerian rotation on the x axis
     * @param y eulerian rotation on the y axis
     * @param z eulerian rotation on the z axis
     */
    public void setRotation(float w, float x, float y, float z) {
        // w comes first here, but getRotation returns x, y, z, w. To reapply r = getRotation(),
        // call setRotation(r[3], r[0], r[1], r[2]).
        nativeObject.setRotation(w, x, y, z);
    }

    /**
     * Set object rotation.
     *
     * @param rotationX eulerian rotation on the x axis
     * @param rotationY eulerian rotation on the y axis
     * @param rotationZ eulerian rotation on the z axis
     *
     */
    public void setRotation(float rotationX, float rotationY, float rotationZ) {
        nativeObject.setRotation(rotationX, rotationY, rotationZ);
    }

    /**
     * Set object rotation on the x axis
     *
     * @param degree rotation in x axis
     */
    public void setRotationX(float degree) {
        // Starts from the node's current rotation, not a fresh one, so the prior rotation feeds
        // into the result. The Y and Z variants work the same way.
        SXRQuaternion rotation = nativeObject.getRotation();
        rotation.rotateX(degree);
        nativeObject.setRotation(rotation);
    }

    /**
     * Set object rotation on the Y axis.
     *
     * @param degree rotation in y axis
     */
    public void setRotationY(float degree) {
        SXRQuaternion rotation = nativeObject.getRotation();
        rotation.rotateY(degree);
        nativeObject.setRotation(rotation);
    }

    /**
     * Set object rotation on the Z axis.
     *
     * @param degree rotation in z axis
     */
    public void setRotationZ(float degree) {
        SXRQuaternion rotation = nativeObject.getRotation();
        rotation.rotateZ(degree);
        nativeObject.setRotation(rotation);
    }

    /**
     * Set object position.
     *
     * @param x object position on the x axis
     * @param y object position on the y axis
     * @param z object position on the z axis
     */
    public void setPosition(float x, float y, float z) {
        nativeObject.setPosition(x, y, z);
    }

    /**
     * Set object position on the X axis.
     *
     * @param x coordinate on x axis
     */
    public void setPositionX(float x) {
        // The other two axes are read back and kept. The Y and Z variants work the same way.
        SXRVector3f pos = nativeObject.getPosition();
        nativeObject.setPosition(x, pos.y, pos.z);
    }

    /**
     * Set object position on the Y axis.
     *
     * @param y coordinate on y axis
     */
    public void setPositionY(float y) {
        SXRVector3f pos = nativeObject.getPosition();
        nativeObject.setPosition(pos.x, y, pos.z);
    }

    /**
     * Set object position on the Z axis.
     *
     * @param z coordinate on z axis
     */
    public void setPositionZ(float z) {
        SXRVector3f pos = nativeObject.getPosition();
        nativeObject.setPosition(pos.x, pos.y, z);
    }

    /**
     * Set object pivot.
     *
     * @param x Pivot point x coordinate
     * @param y Pivot point y coordinate
     * @param z Pivot point z coordinate
     */
    public void setPivot(float x, float y, float z) {
        nativeObject.setPivot(x, y, z);
    }

    /**
     * Set object position.
     *
     * @param loc The new object position.
     */
    public void setPosition(float[] loc) {
        // The array must have at least three elements.
        nativeObject.setPosition(loc[0], loc[1], loc[2]);
    }

    /**
     * Get object position.
     *
     * @return The object position.
     */
    public float[] getPosition() {
        SXRVector3f loc = nativeObject.getPosition();
        // Returns a new array on every call, so changing it does not move the object.
        return new float[]{loc.x, loc.y, loc.z};
    }

    /**
     * Get object rotation.
     *
     * @return The object rotation.
     */
    public float[] getRotation() {
        SXRQuaternion rot = nativeObject.getRotation();
        // Four elements, with w last.
        return new float[]{rot.x, rot.y, rot.z, rot.w};
    }

    /**
     * Get object scale.
     *
     * @return The object scale.
     */
    public float[] getScale() {
        SXRVector3f scale = nativeObject.getScale();
        return new float[]{scale.x, scale.y, scale.z};
    }

    /**
     * Set object scale.
     *
     * @param scale The object scale.
     */
    public void setScale(float[] scale) {
        // The array must have at least three elements.
        nativeObject.setScale(scale[0], scale[1], scale[2]);
    }

    /**
     * Set object scale.
     *
     * @param scaleX The object scale on the X axis.
     * @param scaleY The object scale on the Y axis.
     * @param scaleZ The object scale on the Z axis.
     */
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        nativeObject.setScale(scaleX, scaleY, scaleZ);
    }

    /**
     * Multiply object scale
     *
     * @param scaleFactor The object scale on the all axes.
     */
    public void applyScaleFactor(float scaleFactor) {
        SXRVector3f scale = nativeObject.getScale();
        // Every axis is multiplied by the factor. Scale (2, 1, 1) with factor 0.5 gives (1, 0.5,
        // 0.5), and a factor of 0 collapses the object.
        setScale(scale.x * scaleFactor, scale.y * scaleFactor, scale.z * scaleFactor);
    }

    /**
     * Get object local position, scale and rotation matrix.
     *
     * @return An array that contained the local position, scale and rotation matrix.
     */
    public float[] getLocalTransform() {
        // All 16 elements are copied in SXRMatrix4f's getElement index order into a new array.
        float[] transform = new float[16];
        SXRMatrix4f localTransform = nativeObject.getLocalTransform();
        for (int i = 0; i < 16; i++) {
            transform[i] = localTransform.getElement(i);
        }
        return transform;
    }

    /**
     * Get object global position, scale and rotation matrix.
     *
     * @return An array containing the global position, scale and rotation matrix.
     */
    public float[] getWorldTransform() {
        float[] transform = new float[16];
        SXRMatrix4f worldTransform = nativeObject.getWorldTransform();
        for (int i = 0; i < 16; i++) {
            transform[i] = worldTransform.getElement(i);
        }
        return transform;
    }

    /**
     * Inverse of the local transform, in the same 16-element layout. It is recomputed on every
     * call.
     */
    public float[] getLocalTransformInv() {
        float[] transformInv = new float[16];
        SXRMatrix4f transformInvMatrix = nativeObject.getLocalTransform().inverse();
        for (int i = 0; i < 16; i++) {
            transformInv[i] = transformInvMatrix.getElement(i);
        }
        return transformInv;
    }

    /**
     * Inverse of the world transform, in the same 16-element layout. It is recomputed on every
     * call.
     */
    public float[] getWorldTransformInv() {
        float[] transformInv = new float[16];
        SXRMatrix4f transformInvMatrix = nativeObject.getWorldTransform().inverse();
        for (int i = 0; i < 16; i++) {
            transformInv[i] = transformInvMatrix.getElement(i);
        }
        return transformInv;
    }
}
