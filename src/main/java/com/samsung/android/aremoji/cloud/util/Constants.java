package com.samsung.android.aremoji.cloud.util;

public interface Constants {

    /**
     * Also used as the folder name under the "cloud" files directory and in the sticker overlay
     * path.
     */
    String STICKER_TYPE_D2 = "TypeD2";
}
