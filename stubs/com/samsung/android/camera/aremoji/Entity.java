// Stand-in for the avatar renderer's Entity: one avatar or sticker placed in the scene, loaded
// either from an installed package's assets or from a sticker-center folder. It keeps what its
// callers read back; each entity gets its own id.
package com.samsung.android.camera.aremoji;

import android.content.res.AssetManager;

import java.util.concurrent.atomic.AtomicLong;

public class Entity {
    private static final AtomicLong NEXT_UUID = new AtomicLong(1);

    private final long uuid = NEXT_UUID.getAndIncrement();
    private final AssetManager assetManager;
    private final String packageName;
    private final String name;
    private String tag;

    private Entity(Builder builder) {
        assetManager = builder.assetManager;
        packageName = builder.packageName;
        name = builder.name;
    }

    public long getUUID() {
        return uuid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public static class Builder {
        private AssetManager assetManager;
        private String packageName;
        private String name;

        public Builder setPackageAssetPath(AssetManager assetManager, String packageName, String name) {
            this.assetManager = assetManager;
            this.packageName = packageName;
            this.name = name;
            return this;
        }

        public Builder setStickerCenterPath(String rootPath, String name) {
            this.name = name;
            return this;
        }

        public Entity build() {
            return new Entity(this);
        }
    }
}
