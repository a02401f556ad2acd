/*
 * Keeps the camera open-source license screen as it is, but re-applies the screen orientation
 * through ScreenUtil after starting and after each configuration change.
 */
package com.samsung.android.aremoji.home.setting.aboutpage;

import android.content.res.Configuration;

import com.samsung.android.aremoji.common.ScreenUtil;

public class OpenSourceLicenseActivity extends com.samsung.android.aremoji.camera.setting.aboutpage.OpenSourceLicenseActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.setScreenOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
    }
}
