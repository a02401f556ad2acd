/*
 * Reuses the camera settings permissions screen and only adds a call to
 * ScreenUtil.setScreenOrientation when the activity starts and on each configuration change.
 */
package com.samsung.android.aremoji.home.setting;

import android.content.res.Configuration;

import com.samsung.android.aremoji.common.ScreenUtil;

public class PermissionsActivity extends com.samsung.android.aremoji.camera.setting.PermissionsActivity {

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ScreenUtil.setScreenOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
    }
}
