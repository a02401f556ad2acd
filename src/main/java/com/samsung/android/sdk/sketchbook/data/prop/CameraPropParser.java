/*
 * Loads a CameraProp from JSON through one lazily created shared instance: parsing opens the
 * source, deserializes it with Gson and stamps the caller's name on the result.
 */
package com.samsung.android.sdk.sketchbook.data.prop;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.ResourcePathType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.GsonBuilder;

public class CameraPropParser {

    public static CameraPropParser getInstance() {
        return CameraPropParser.LazyHolder.instance;
    }

    //정적 클래스 선언 - JVM의 Class loader를 이용한 싱글톤 패턴 구현(thread-safe)
    private static class LazyHolder {
        private static final CameraPropParser instance = new CameraPropParser();
    }

    public CameraProp parsing(Context context, String name, String path, ResourcePathType pathType) {
        InputStream inputStream = null;
        InputStreamReader reader;
        CameraProp result = null;

        try {
            // FILE reads path from the filesystem; any other type opens it from the app assets
            // through context, so context is needed only then.
            if (pathType == ResourcePathType.FILE) {
                inputStream = new FileInputStream(path);
            } else {
                inputStream = context.getAssets().open(path);
            }
            reader = new InputStreamReader(inputStream);

            result = new GsonBuilder().create().fromJson(reader, CameraProp.class);

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The name comes from the caller, not the JSON, and is set only when an object was
        // produced.
        if (result != null) {
            result.setName(name);
        }

        return result;
    }
}
