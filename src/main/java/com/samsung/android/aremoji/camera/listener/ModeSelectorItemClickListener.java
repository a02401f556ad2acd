/*
 * Callback that receives the int mode value of a clicked mode selector item.
 */
package com.samsung.android.aremoji.camera.listener;

public interface ModeSelectorItemClickListener {
    void onModeItemClick(int new_mode);
}
