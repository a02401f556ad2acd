/*
 * Reuses the camera about page, but points its disclaimer and license links at this package's
 * subclasses. It also re-applies the screen orientation through ScreenUtil after start and after
 * every configuration change.
 */
package com.samsung.android.aremoji.home.setting.aboutpage;

import android.content.res.Configuration;

import com.samsung.android.aremoji.camera.setting.aboutpage.AboutCameraActivity;
import com.samsung.android.aremoji.common.ScreenUtil;

public class AboutActivity extends AboutCameraActivity {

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

    /**
     * Returning the local subclass makes the opened disclaimer page apply the same orientation
     * handling.
     */
    @Override
    protected Class<?> getDisclaimerActivityClass() {
        return DisclaimerActivity.class;
    }

    @Override
    protected Class<?> getOpenSourceLicenseActivityClass() {
        return OpenSourceLicenseActivity.class;
    }
}
