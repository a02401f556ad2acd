package com.samsung.android.aremoji.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.HomeMain;
import com.samsung.android.aremoji.home.ShortcutActivity;
import com.samsung.android.aremoji.network.BackendServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    @Test
    public void settingsAppShortcutSwitchTogglesLauncherEntry() {
        // Settings open from the home screen's menu.
        Application app = RuntimeEnvironment.getApplication();
        BackendServiceTest.registerBackendService(app);
        ActivityController<HomeMain> homeController = Robolectric.buildActivity(HomeMain.class).setup();
        HomeMain home = homeController.get();
        shadowOf(home).clickMenuItem(R.id.menu_home_settings);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.listContainer);
        SwitchPreferenceCompat shortcut =
                fragment.findPreference(settings.getString(R.string.key_home_app_shortcut));
        ComponentName launcher = new ComponentName(settings, ShortcutActivity.class);
        PackageManager pm = settings.getPackageManager();

        // A fresh install reads as off (the manifest default); turning it on enables the entry.
        assertFalse(shortcut.isChecked());
        shortcut.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

        shortcut.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        homeController.pause().stop().destroy();
    }
}
