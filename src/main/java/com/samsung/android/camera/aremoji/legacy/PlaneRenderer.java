package com.samsung.android.camera.aremoji.legacy;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws one tracked plane at a time as a textured polygon whose edge fades into an inset copy.
 * Every plane reuses the same vertex and index buffers. createOnGlThread must run before draw, and
 * both must run on the GL thread.
 */
class PlaneRenderer
{
    /**
     * Also used by ShaderUtil when it logs a shader compile failure.
     */
    final static String TAG = "PlaneRenderer";

    /**
     * Signed distance from the camera to the plane along the plane pose's Y axis. It is positive
     * on the side that axis points to, negative behind it, and 0 on the plane. Example: a plane at
     * the origin with Y up and the camera at y = 1.5 gives 1.5.
     */
    public static float getDistanceToPlane(Pose planePose, Pose cameraPose) {
        float[] normal = new float[3];
        float cameraX = cameraPose.tx();
        float cameraY = cameraPose.ty();
        float cameraZ = cameraPose.tz();

        // Axis index 1 is the pose's Y axis. Scaling it by 1.0 keeps the dot product below in the
        // pose's distance units.
        planePose.getTransformedAxis(1, 1.0f, normal, 0);

        return (cameraX - planePose.tx()) * normal[0]
                + (cameraY - planePose.ty()) * normal[1]
                + (cameraZ - planePose.tz()) * normal[2];
    }
    // Shader location: model to world coordinates
    private int modelUniformLocation;

    // Shader location: model view projection matrix.
    private int modelViewProjectionUniformLocation;

    private final int[] textureIds = new int[1];

    private int avatarScaleUniformLocation;
    private int avatarModelUniformLocation;

    private int positionAttribLocation;
    private int programId;
    private int textureUniformLocation;

    // Triangle mesh of the plane polygon in plane-local space.
    private FloatBuffer vertexBuffer =
            ByteBuffer.allocateDirect(1536).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * The initial 1536 vertex bytes hold 384 floats, which is 64 boundary points. These 2304 bytes
     * hold 576 indices, which is 192 boundary points at 3 indices each.
     */
    private IntBuffer indexBuffer =
            ByteBuffer.allocateDirect(2304).order(ByteOrder.nativeOrder()).asIntBuffer();

    private final float[] planeModelMatrix = new float[16];

    private final float[] avatarModelMatrix = new float[16];

    private final float[] modelViewMatrix = new float[16]; // view x model

    private final float[] modelViewProjectionMatrix = new float[16]; // projection x view x model

    /**
     * Gives each plane a 0-based index in the order it is first drawn. Nothing in this class
     * removes entries.
     */
    private final Map<Plane, Integer> planeIndices = new HashMap<>();

    /**
     * Reference time for the all-planes fade, in the same nanosecond units as
     * AREmojiRender.lastFrameTime. The difference is divided by 1e9 to get seconds. This class
     * never assigns it.
     */
    public float startTime = -1.0f;

    /**
     * Last avatarScale passed to draw. drawMesh reads it, so draw stores it first.
     */
    private float alpha = -1.0f;

    public PlaneRenderer()
    {
    }

    /**
     * Uploads the matrices and fade value, then draws the current mesh. It expects the program to
     * be bound and the position attribute enabled, as draw sets up.
     */
    private void drawMesh(float[] cameraView, float[] cameraPerspective)
    {
        // Build the ModelView and ModelViewProjection matrices of the plane.
        Matrix.multiplyMM(modelViewMatrix, 0, cameraView, 0, planeModelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, cameraPerspective, 0, modelViewMatrix, 0);

        // The plane stays fully visible until 4.5 s after the reference time, then ramps linearly
        // toward zero at 5 s. Example: at 4.75 s the factor is (5 - 4.75) / 0.5 = 0.5. The 0.0001
        // floor keeps it above zero even after 5 s.
        float alphaVal = alpha;
        if(AREmojiRender.allPlanesMode) {
            // In all-planes mode the caller's avatarScale is ignored, and the timer runs from
            // startTime instead of lastPlaneTime.
            alphaVal = 1.0f;
            if((AREmojiRender.lastFrameTime - startTime)/1e9f >= 4.5f) {
                alphaVal *= Math.max((5.0f - (AREmojiRender.lastFrameTime - startTime) / 1e9f) / 0.5f, 0.0001f);
            }
        } else {
            if ((AREmojiRender.lastFrameTime - AREmojiRender.lastPlaneTime) / 1e9f >= 4.5f) {
                alphaVal *= Math.max((5.0f - (AREmojiRender.lastFrameTime - AREmojiRender.lastPlaneTime) / 1e9f) / 0.5f, 0.0001f);
            }
        }

        // Set the position of the plane
        vertexBuffer.rewind();
        // A stride of 12 bytes is 3 floats per vertex: x, z and the edge flag written by
        // updateMesh.
        GLES30.glVertexAttribPointer(positionAttribLocation, 3, GLES30.GL_FLOAT, false, 3 * 4,
                vertexBuffer);
        // Set the Model and ModelViewProjection matrices in the shader.
        GLES30.glUniformMatrix4fv(modelUniformLocation, 1, false, planeModelMatrix, 0);
        GLES30.glUniformMatrix4fv(modelViewProjectionUniformLocation, 1, false, modelViewProjectionMatrix, 0);
        GLES30.glUniform1f(avatarScaleUniformLocation, alphaVal);
        GLES30.glUniformMatrix4fv(avatarModelUniformLocation, 1, false, avatarModelMatrix, 0);

        indexBuffer.rewind();
        // The index count is the limit set by updateMesh, so a limit of 0 draws nothing.
        GLES30.glDrawElements(GLES30.GL_TRIANGLE_STRIP, indexBuffer.limit(),
                GLES30.GL_UNSIGNED_INT, indexBuffer);
    }

    // Updates the plane model transform matrix and extents.
    private void updateMesh(float[] planeMatrix, float extentX, float extentZ, FloatBuffer boundary) {
        // The transform is copied before the null check so that it stays current even when no mesh
        // is built.
        System.arraycopy(planeMatrix, 0, planeModelMatrix, 0, 16);

        // A null polygon empties both buffers, so drawMesh draws zero indices.
        if (boundary == null) {
            vertexBuffer.limit(0);
            indexBuffer.limit(0);
            return;
        }

        // Generate a new set of vertices and a corresponding triangle strip index set so that
        // the plane boundary polygon has a fading edge. This is done by making a copy of the
        // boundary polygon vertices and scaling it down around center to push it inwards. Then
        // the index buffer is setup accordingly.
        boundary.rewind();
        // The polygon is packed as x, z pairs. An odd float count makes the second get() below
        // throw BufferUnderflowException.
        int boundaryVertices = boundary.limit() / 2;
        int numVertices;
        int numIndices;

        // Each boundary vertex gets an outer and an inset copy and three strip indices.
        numVertices = boundaryVertices * 2;
        // This is exactly 3 * N for N boundary points: the ring takes 2N + 2 indices and the
        // interior N - 2. Example: N = 6 gives 14 + 4 = 18.
        numIndices = boundaryVertices * 3;

        // Capacity only grows, doubling from the current size. Old contents can be dropped because
        // every float is rewritten below. Example: 200 points need 1200 floats, so 384 grows to
        // 768 and then to 1536.
        if (vertexBuffer.capacity() < numVertices * 3) {
            int size = vertexBuffer.capacity();
            while (size < numVertices * 3) {
                size *= 2;
            }
            vertexBuffer =
                    ByteBuffer.allocateDirect(4 * size).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer.rewind();
        // The limit equals the number of floats written below, so nothing stale from a larger
        // earlier plane is left inside it.
        vertexBuffer.limit(numVertices * 3);

        if (indexBuffer.capacity() < numIndices) {
            int size = indexBuffer.capacity();
            while (size < numIndices) {
                size *= 2;
            }
            indexBuffer =
                    ByteBuffer.allocateDirect(4 * size).order(ByteOrder.nativeOrder()).asIntBuffer();
        }
        indexBuffer.rewind();
        indexBuffer.limit(numIndices);

        // Note: when either extent is 0.5 m or less the inset polygon collapses to the center and we
        // generate a bunch of 0-area triangles.  These don't get rendered though so it works out ok.
        float xScale = Math.max((extentX - 0.5f) / extentX, 0.0f);
        float zScale = Math.max((extentZ - 0.5f) / extentZ, 0.0f);

        while (boundary.hasRemaining()) {
            float x = boundary.get();
            float z = boundary.get();
            // Vertex 2i is the boundary point with flag 0, and vertex 2i + 1 is its inset copy
            // with flag 1.
            vertexBuffer.put(x);
            vertexBuffer.put(z);
            vertexBuffer.put(0.0f);
            vertexBuffer.put(x * xScale);
            vertexBuffer.put(z * zScale);
            vertexBuffer.put(1.0f);
        }

        // step 1, perimeter
        indexBuffer.put((short) ((boundaryVertices - 1) * 2));
        for (int i = 0; i < boundaryVertices; ++i) {
            indexBuffer.put((short) (i * 2));
            indexBuffer.put((short) (i * 2 + 1));
        }
        indexBuffer.put((short) 1);
        // This leaves us on the interior edge of the perimeter between the inset vertices
        // for boundary N and boundary 1.

        // step 2, interior:
        for (int i = 1; i < boundaryVertices / 2; ++i) {
            indexBuffer.put((short) ((boundaryVertices - 1 - i) * 2 + 1));
            indexBuffer.put((short) (i * 2 + 1));
        }
        // With an odd count, the middle inset vertex completes the last triangle.
        if (boundaryVertices % 2 != 0) {
            indexBuffer.put((short) ((boundaryVertices / 2) * 2 + 1));
        }
    }

    /**
     * Allocates and initializes OpenGL resources needed by the plane renderer.
     *
     * @param assetManager Needed to access shader source and texture PNG.
     * @throws IOException If the asset files cannot be read.
     */
    public void createOnGlThread(AssetManager assetManager) throws IOException {
        int vertexShader =
                ShaderUtil.loadShader(assetManager, GLES30.GL_VERTEX_SHADER, "AR_CORE/plane.vert");
        int passthroughShader =
                ShaderUtil.loadShader(assetManager, GLES30.GL_FRAGMENT_SHADER, "AR_CORE/plane.frag");
        programId = GLES30.glCreateProgram();
        GLES30.glAttachShader(programId, vertexShader);
        GLES30.glAttachShader(programId, passthroughShader);
        GLES30.glLinkProgram(programId);
        // Leaves the program bound after setup; draw binds it again anyway.
        GLES30.glUseProgram(programId);

        Bitmap textureBitmap;
        try (InputStream textureStream = assetManager.open("AR_CORE/trigrid.png")) {
            textureBitmap = BitmapFactory.decodeStream(textureStream);
        }
        // Texture setup uses unit 0, the same unit draw selects and points u_Texture at.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glGenTextures(textureIds.length, textureIds, 0);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);

        // A mipmapped min filter needs the mip levels generated below. Without them the texture is
        // incomplete.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
                GLES30.GL_LINEAR_MIPMAP_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        // Level 0 must be uploaded before glGenerateMipmap, because the other levels are derived
        // from it.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, textureBitmap, 0);
        textureBitmap.recycle();
        GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        // Locations can only be queried after linking. A name the linked program does not use
        // yields -1.
        positionAttribLocation = GLES30.glGetAttribLocation(programId, "a_XZPositionAlpha");
        modelUniformLocation = GLES30.glGetUniformLocation(programId, "u_Model");
        modelViewProjectionUniformLocation =
                GLES30.glGetUniformLocation(programId, "u_ModelViewProjection");
        textureUniformLocation = GLES30.glGetUniformLocation(programId, "u_Texture");
        avatarScaleUniformLocation = GLES30.glGetUniformLocation(programId, "u_avatarScale");
        avatarModelUniformLocation = GLES30.glGetUniformLocation(programId, "u_AvatarModel");
    }

    /**
     * Draws a single tracked plane.
     *
     * @param cameraPose         The pose of the camera.
     * @param projectionMatrix   The projection matrix.
     * @param plane              The plane to draw.
     * @param avatarScale        The value passed to the shader's avatar scale uniform.
     */
    public void draw(Pose cameraPose, float[] projectionMatrix, Plane plane, float avatarScale) {
        alpha = avatarScale;
        // Get camera matrix and draw.
        float[] viewMatrix = new float[16];
        // The view matrix is the inverse of the camera pose.
        cameraPose.inverse().toMatrix(viewMatrix, 0);

        // Visualize planes.
        GLES30.glDepthMask(false);
        // With depth writes off and alpha blending on, the translucent plane does not hide
        // geometry drawn later. Both settings are reset at the end.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        GLES30.glUseProgram(programId);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0]);
        // Sampler value 0 matches the GL_TEXTURE0 unit selected above.
        GLES30.glUniform1i(textureUniformLocation, 0);

        GLES30.glEnableVertexAttribArray(positionAttribLocation);

        float[] planeMatrix = new float[16];
        plane.getCenterPose().toMatrix(planeMatrix, 0);
        float[] n = new float[3];
        plane.getCenterPose().getTransformedAxis(1, 1, n, 0);
        // The shared mesh is rebuilt from this plane on every call.
        updateMesh(planeMatrix, plane.getExtentX(), plane.getExtentZ(), plane.getPolygon());

        Integer planeIndex = planeIndices.get(plane);
        if (planeIndex == null) {
            planeIndex = planeIndices.size();
            planeIndices.put(plane, planeIndex);
        }

        // Draw the plane.
        drawMesh(viewMatrix, projectionMatrix);

        // Restores the state changed above: vertex attribute disabled, no texture bound, blending
        // off, depth writes on.
        GLES30.glDisableVertexAttribArray(positionAttribLocation);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDepthMask(true);
    }

    /**
     * Copies 16 floats, so the caller may reuse its array. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAvatarModelMatrix(float[] modelMatrix) {
        System.arraycopy(modelMatrix, 0, avatarModelMatrix, 0, 16);
    }
}
