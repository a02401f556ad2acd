package com.samsung.android.camera.aremoji.legacy;

import android.content.res.AssetManager;
import android.opengl.GLES30;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shader helper functions.
 */
class ShaderUtil
{
    /**
     * Loads a shader source asset and compiles it into an OpenGL ES shader.
     *
     * @param type           The type of shader we will be creating.
     * @param assetId  The filename of the shader we want to load.
     * @return The shader object handler.
     */
    static int loadShader(AssetManager manager, int type, String assetId)
            throws IOException {
        String code = readAssetText(manager, assetId);
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, code);
        GLES30.glCompileShader(shader);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            Log.e(PlaneRenderer.TAG, "Error compiling shader: " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            shader = 0;
        }
        // Also reached when glCreateShader returned 0, so callers never receive a 0 handle; they
        // get a RuntimeException instead.
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shader;
    }

    /**
     * Reads a text asset into a string.
     *
     * @param assetId  The filename of the asset file about to be turned into a shader.
     * @return The content of the text file.
     */
    private static String readAssetText(AssetManager manager, String assetId)
            throws IOException {
        // Try-with-resources closes both streams even when reading throws. The reader uses the
        // platform default charset.
        try (
                InputStream inputStream = manager.open(assetId);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))
        ) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // The newline is added back so that a // comment line cannot swallow the following
                // source. It also keeps compiler error line numbers matching the asset.
                sb.append(line).append("\n");
            }
            return sb.toString();
        }
    }
}
