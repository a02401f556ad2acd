/*
 * Describes a glTF model resource by name, path, path type and thumbnail, and is created only
 * through Builder. The file type is derived once, in the constructor, from the path's extension.
 * The base name and directory are recomputed from the path on every call.
 */
package com.samsung.android.sdk.sketchbook.data;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.util.SBUtils;

import java.util.Locale;

public class SBSource {

    private String name;
    private String path;
    private FileType fileType;
    private ResourcePathType pathType;

    private String thumbnailPath;

    private SBSource(Builder builder) {
        this.name = builder.name;
        this.path = builder.path;
        this.pathType = builder.pathType;
        // The extension is upper-cased with Locale.US so it matches the enum constant names
        // whatever the device locale; an extension reading "glb" becomes "GLB" and then
        // FileType.GLB. valueOf throws IllegalArgumentException for any extension other than glb
        // or gltf, so build() fails for such paths.
        fileType = FileType.valueOf(SBUtils.getFileExtention(builder.path).toUpperCase(Locale.US));

        this.thumbnailPath = builder.thumbnailPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public ResourcePathType getPathType() {
        return this.pathType;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    public String getBaseName() {
        return SBUtils.getBaseName(this.path);
    }

    public String getDirPath() {
        return SBUtils.getDirPath(this.path);
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public enum FileType {
        GLB("glb"),
        GLTF("gltf");

        private String extension;

        FileType(String extension) {
            this.extension = extension;
        }

        /**
         * Lower-case form of the extension. Parsing does not use it; it goes through the
         * upper-cased constant name instead.
         */
        public String getExtension() {
            return this.extension;
        }
    }

    /**
     * Defaults are an empty name, path and thumbnail, with path type FILE, unlike
     * SBAnimationSource, whose short constructors default to ASSET. Setters return this for
     * chaining, and each build() call makes a new SBSource.
     */
    public static class Builder {
        private String name = "";
        private String path = "";
        private ResourcePathType pathType = ResourcePathType.FILE;

        private String thumbnailPath = "";

        private Builder() {
        }

        public SBSource build() {
            return new SBSource(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setPathType(ResourcePathType pathType) {
            this.pathType = pathType;
            return this;
        }

        public Builder setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return this;
        }
    }
}
