package com.samsung.android.aremoji.cloud.util;

public interface Constants {

    /**
     * Also used as the folder name under the "cloud" files directory. FileUtil's overlay path
     * spells the same literal separately.
     */
    String STICKER_TYPE_D2 = "TypeD2";
}
