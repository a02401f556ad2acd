package com.samsung.android.aremoji.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.HomeMain;
import com.samsung.android.aremoji.home.ShortcutActivity;
import com.samsung.android.aremoji.home.sync.SamsungCloudSettingManager;
import com.samsung.android.aremoji.network.BackendServiceTest;
import com.samsung.android.scloud.sync.rpc.SyncRpcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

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

    /** The sync row is filled from the cloud app's answers on a background thread; wait a bounded time. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The Samsung Cloud app with its sync RPC provider is installed, master auto-sync on. */
    private static void installCloudApp(Application app) {
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.samsung.android.scloud";
        cloud.setLongVersionCode(510500000L);
        cloud.applicationInfo = new ApplicationInfo();
        cloud.applicationInfo.packageName = cloud.packageName;
        shadowOf(app.getPackageManager()).installPackage(cloud);
        Robolectric.setupContentProvider(SyncRpcProvider.class, SyncRpcProvider.AUTHORITY);
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /** A finger's tap on the middle of a view in a preference's row, given to the row as the list would. */
    private static void tapInRow(PreferenceFragmentCompat fragment, Preference preference, int viewId) {
        RecyclerView list = fragment.getListView();
        View row = list.findViewHolderForAdapterPosition(((PreferenceGroup.PreferencePositionCallback)
                list.getAdapter()).getPreferenceAdapterPosition(preference)).itemView;
        View target = row.findViewById(viewId);
        int[] rowAt = new int[2];
        int[] at = new int[2];
        row.getLocationInWindow(rowAt);
        target.getLocationInWindow(at);
        float x = at[0] - rowAt[0] + target.getWidth() / 2f;
        float y = at[1] - rowAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncRowShowsAndSwitchTapTurnsAutoSyncOnThroughTheCloudApp() throws Exception {
        // The user is signed in.
        Application app = RuntimeEnvironment.getApplication();
        installCloudApp(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.osp.app.signin"));

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.listContainer);
        SyncSwitchPreference sync = fragment.findPreference(settings.getString(R.string.key_home_cloud_sync));
        String off = settings.getString(R.string.cloud_sync_turned_off);
        waitFor(() -> off.contentEquals(sync.getSummary()));
        assertTrue(sync.getShowSwitch());
        assertFalse(sync.isChecked());

        tapInRow(fragment, sync, androidx.preference.R.id.switchWidget);
        waitFor(() -> sync.isChecked() && "user@example.com".contentEquals(sync.getSummary()));
        // the cloud app now keeps auto-sync on for the app's content
        assertTrue(SamsungCloudSettingManager.getInstance().isCloudSyncOn());
        controller.pause().stop().destroy();
    }

    @Test
    public void signedOutSyncRowTapOpensSignInAndTheSwitchStaysOff() throws Exception {
        installCloudApp(RuntimeEnvironment.getApplication());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.listContainer);
        SyncSwitchPreference sync = fragment.findPreference(settings.getString(R.string.key_home_cloud_sync));
        waitFor(() -> !sync.getShowSwitch());

        tapInRow(fragment, sync, android.R.id.title);
        assertEquals("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT", shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(sync.isChecked());
        assertFalse(SamsungCloudSettingManager.getInstance().isCloudSyncOn());
        controller.pause().stop().destroy();
    }
}
