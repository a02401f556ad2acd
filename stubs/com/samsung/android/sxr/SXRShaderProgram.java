// Stand-in for the SXR renderer's shader program: keeps the shader sources (nothing is compiled).
package com.samsung.android.sxr;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SXRShaderProgram {
    public SXRShaderProgram(String vertexShader, String fragmentShader) {
    }

    public SXRShaderProgram(AssetManager assets, String vertexPath, String fragmentPath) throws IOException {
        this(read(assets, vertexPath), read(assets, fragmentPath));
    }

    private static String read(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
