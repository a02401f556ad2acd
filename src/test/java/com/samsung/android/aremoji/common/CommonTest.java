/*
 * Robolectric tests for common helpers: the account connection service that gets a country code
 * through a bound account request service and stores it in preferences; the forced-update check
 * against a stored stub version; reading a my-emoji version from sticker.json; the restore
 * receiver that enables the shortcut components it lists; and the demo-reset broadcast and job.
 * AccountApp answers each token request synchronously through the callback it was registered with,
 * so a single idle of the main looper finishes the whole exchange.
 */
package com.samsung.android.aremoji.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.aremoji.common.manager.DemoResetJobService;
import com.samsung.android.aremoji.home.MyEmojiListTest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.samsungaccount.aidl.AccountRequestCallback;
import com.samsung.android.samsungaccount.aidl.AccountRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** The Samsung Account app's request service, answering every token request with one result. */
    private static class AccountApp extends AccountRequestService.Stub {
        private final boolean success;
        private final Bundle result;
        /**
         * Set by registerCallback. requestAccessToken dereferences it, so registration must come
         * first.
         */
        private AccountRequestCallback callback;

        AccountApp(boolean success, Bundle result) {
            this.success = success;
            this.result = result;
        }

        @Override
        public String registerCallback(String clientId, String secret, String pkg, AccountRequestCallback cb) {
            callback = cb;
            return "callback-1";
        }

        @Override
        public boolean requestAccessToken(int requestId, String callbackId, Bundle options) throws android.os.RemoteException {
            // Replies inside the request call itself, using the result fixed at construction.
            callback.onReceiveAccessToken(requestId, success, result);
            return true;
        }

        @Override
        public boolean unregisterCallback(String callbackId) {
            return true;
        }
    }

    /**
     * Binds AccountApp to the component the service connects to, listens on the local broadcast
     * manager for the completion broadcast, creates the service and idles. It returns the stored
     * country code, or "" if nothing was stored.
     */
    private String runAccountService(AccountApp accountApp, List<Intent> announced) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService"), accountApp);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter("camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED"));
        // create() runs the service's onCreate; the idle that follows lets its posted work finish.
        Robolectric.buildService(SAConnectionService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return SharedPreferencesHelper.loadPreferences(app, "pref_key_samsung_account_cc", "");
    }

    @Test
    public void accountServiceStoresCountryCodeAndAnnouncesIt() {
        Bundle token = new Bundle();
        token.putString("cc", "KOR");
        List<Intent> announced = new ArrayList<>();

        // A token carrying cc "KOR" is stored, announced exactly once, and recorded with a
        // timestamp key.
        assertEquals("KOR", runAccountService(new AccountApp(true, token), announced));
        assertEquals(1, announced.size());
        assertTrue(SharedPreferencesHelper.contains(RuntimeEnvironment.getApplication(), "pref_key_samsung_account_cc_time"));
    }

    @Test
    public void accountServiceFailureOrMissingCodeStoresFail() {
        Bundle error = new Bundle();
        error.putString("error_code", "SAC_0204");
        // An error reply and a successful reply without "cc" both store "FAIL".
        assertEquals("FAIL", runAccountService(new AccountApp(false, error), new ArrayList<>()));
        assertEquals("FAIL", runAccountService(new AccountApp(true, new Bundle()), new ArrayList<>()));
    }

    /**
     * Stores the stub's version code first, because the check reads it from preferences.
     */
    private boolean forcedUpdate(Application app, int stubVersion) {
        SharedPreferencesHelper.savePreferences(app, "pref_key_last_app_version_from_stub", stubVersion);
        return Util.isForcedUpdateRequired(app);
    }

    @Test
    public void forcedUpdateOnlyForHigherMajorOrMinorThanStubVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version code is 301000000.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(301000000);

        // With no stub version stored, no update is forced.
        assertFalse(Util.isForcedUpdateRequired(app));
        // Stub versions 400000000 and 312000000 force an update against 301000000, while 305000000
        // does not.
        assertTrue(forcedUpdate(app, 400000000));
        assertTrue(forcedUpdate(app, 312000000));
        assertFalse(forcedUpdate(app, 305000000));

        // With the badge preference on, a stub version of 300000000 forces nothing, and the check
        // turns the badge preference off.
        SharedPreferencesHelper.savePreferences(app, "pref_app_update_badge_enabled", true);
        assertFalse(forcedUpdate(app, 300000000));
        assertFalse(SharedPreferencesHelper.loadPreferences(app, "pref_app_update_badge_enabled", true));
    }

    @Test
    public void myEmojiVersionIsLastTwoDigitsOfFirstComponent() throws IOException {
        // nanoTime makes the sticker id unique, so folders from other runs or tests cannot
        // collide.
        String stickerId = "com.test.avatarsticker.d2.t" + System.nanoTime();
        File json = new File(StickerUtil.getStickerJsonFilePath(stickerId, "TypeD2"));
        File created = json.getParentFile();
        // Finds the topmost folder that does not exist yet, so cleanup removes only what this test
        // creates.
        while (!created.getParentFile().exists()) {
            created = created.getParentFile();
        }
        assertTrue(json.getParentFile().mkdirs());
        try {
            Files.write(json.toPath(), "{\"componentList\":[{\"version\":\"21017\"}]}".getBytes(StandardCharsets.UTF_8));
            // A component version of "21017" yields 17.
            assertEquals(17, StickerUtil.getMyEmojiVersion(stickerId));
            Files.write(json.toPath(), "{\"componentList\":[{\"name\":\"a\"}]}".getBytes(StandardCharsets.UTF_8));
            // A component without a version yields 3, and a missing sticker.json yields -1.
            assertEquals(3, StickerUtil.getMyEmojiVersion(stickerId));
            assertTrue(json.delete());
            assertEquals(-1, StickerUtil.getMyEmojiVersion(stickerId));
        } finally {
            MyEmojiListTest.removeFolder(created);
        }
    }

    @Test
    public void smartSwitchRestoreSetsTheShortcutsItLists() {
        Application app = RuntimeEnvironment.getApplication();
        String home = "com.samsung.android.aremoji.home.ShortcutActivity";
        // The broadcast targets the receiver by class. ActivityList names the components, and each
        // name's int extra is the state to set; 1 equals COMPONENT_ENABLED_STATE_ENABLED.
        Intent restore = new Intent().setClassName(app, "com.samsung.android.aremoji.common.receiver.SmartSwitchRestoreReceiver")
                .putStringArrayListExtra("ActivityList", new ArrayList<>(Arrays.asList(home)))
                .putExtra(home, 1);
        app.sendBroadcast(restore);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, home)));
    }

    @Test
    public void demoResetBroadcastSchedulesResetOnlyOnShopDemoDevices() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Without the shopdemo setting, the broadcast schedules nothing.
        app.sendBroadcast(new Intent("com.samsung.sea.rm.DEMO_RESET_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        // With shopdemo set to 1, the same broadcast schedules the job with id 3528.
        Settings.Secure.putInt(app.getContentResolver(), "shopdemo", 1);
        app.sendBroadcast(new Intent("com.samsung.sea.rm.DEMO_RESET_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3528, scheduler.getAllPendingJobs().get(0).getId());

        SharedPreferencesHelper.savePreferences(app, "pref_key_samsung_account_cc", "KOR");
        // The job is started directly with null parameters; the reset must remove the stored
        // country code.
        Robolectric.buildService(DemoResetJobService.class).create().get().onStartJob(null);
        assertFalse(SharedPreferencesHelper.contains(app, "pref_key_samsung_account_cc"));
    }
}
