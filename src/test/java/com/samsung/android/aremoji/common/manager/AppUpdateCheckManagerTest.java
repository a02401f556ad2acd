/*
 * Robolectric tests of the app update check: each runs the manager against a local update server
 * and watches the completion broadcast and the saved preferences. `setUp` clears the manager's
 * singleton, starts the server, points the manager at it through a system property, sets the
 * installed version code to 312000000 and registers a receiver that collects completion intents.
 * Each test calls `start`, then `awaitCheck` pumps the main looper until a completion arrives. The
 * tests cover a newer offered version, a signed-in account whose country is read first, and a
 * server that cannot be reached.
 */
package com.samsung.android.aremoji.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.msc.sa.service.RequestService;
import com.samsung.android.aremoji.common.SAConnectionService;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, because completion intents are appended by the receiver while the test
     * thread polls `isEmpty` and reads the results, with no locking.
     */
    private final List<Intent> completed = new CopyOnWriteArrayList<>();
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // the process-wide manager keeps the first test's application; each test is a new process
        Field instance = AppUpdateCheckManager.class.getDeclaredField("instance");
        // The field is read with `getDeclaredField`, so access must be forced before a static
        // field can be set through `set(null, null)`.
        instance.setAccessible(true);
        instance.set(null, null);
        server = new UpdateServer(0);
        server.start();
        // The manager reads this property for its update-check address, so the check reaches this
        // test's server; `tearDown` clears it again.
        System.setProperty("aremoji.update.server", server.getUpdateCheckUrl());
        // The installed version the manager compares with the offer: the offer in the first test
        // is 400000000 against this 312000000, and in the second it is equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode(312000000L);
        EmojiLocalBroadcastManager.register(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED));
    }

    @After
    public void tearDown() {
        System.clearProperty("aremoji.update.server");
        server.stop();
    }

    private void awaitCheck() throws InterruptedException {
        // Polls for at most 200 rounds of 20 ms, about four seconds, idling the main looper each
        // round so that posted broadcasts are delivered. It returns quietly on timeout, and the
        // assertions that follow then fail.
        for (int i = 0; i < 200 && completed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void updateCheckRecordsTheOfferedVersionAndForcesAMajorUpdate() throws Exception {
        server.offer(app.getPackageName(), 400000000L, "4.0.00");

        AppUpdateCheckManager.getInstance(app).start();
        awaitCheck();

        assertEquals(1, completed.size());
        // Result 2 is expected for an offer above the installed version, together with the
        // forced-update flag.
        assertEquals(2, completed.get(0).getIntExtra("update_check_result", -1));
        assertTrue(completed.get(0).getBooleanExtra("app_forced_update_required", false));
        assertEquals(400000000, SharedPreferencesHelper.loadPreferences(app, "pref_key_last_app_version_from_stub", 0));
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_app_update_badge_enabled", false));
    }

    @Test
    public void signedInAccountCountryIsFetchedBeforeTheCheck() throws Exception {
        server.offer(app.getPackageName(), 312000000L, "3.12.00");
        // An account of the type the account service looks for; its `cc` user data is the country
        // the manager is expected to copy into preferences.
        Account account = new Account("user@example.com", RequestService.ACCOUNT_TYPE);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setUserData(account, "cc", "KOR");
        // Binding to that component is answered with a real `RequestService` binder, so the
        // account service can query the account.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService"),
                Robolectric.setupService(RequestService.class).onBind(null));

        AppUpdateCheckManager.getInstance(app).start();
        // the manager starts the account service; run it as Android would
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SAConnectionService.class.getName(), started.getComponent().getClassName());
        // Starting services is only recorded under Robolectric, so the recorded intent is used to
        // create the service by hand; without this the country would never be fetched.
        Robolectric.buildService(SAConnectionService.class, started).create();
        awaitCheck();

        assertEquals("KOR", SharedPreferencesHelper.loadPreferences(app, "pref_key_samsung_account_cc", ""));
        // With the offer equal to the installed version, result 0 is expected, and the stored
        // version is still rewritten to the offered value.
        assertEquals(0, completed.get(0).getIntExtra("update_check_result", -1));
        assertEquals(312000000, SharedPreferencesHelper.loadPreferences(app, "pref_key_last_app_version_from_stub", 0));
    }

    @Test
    public void failedCheckKeepsTheStoredVersionAndBadge() throws Exception {
        // Values seeded first, so the test can show that a failed check leaves them unchanged.
        SharedPreferencesHelper.savePreferences(app, "pref_key_last_app_version_from_stub", 400000000);
        SharedPreferencesHelper.savePreferences(app, "pref_app_update_badge_enabled", true);
        // the store cannot be reached
        server.stop();

        AppUpdateCheckManager.getInstance(app).start();
        awaitCheck();

        // Result 3 is what the manager reports when the server cannot be reached.
        assertEquals(3, completed.get(0).getIntExtra("update_check_result", -1));
        assertEquals(400000000, SharedPreferencesHelper.loadPreferences(app, "pref_key_last_app_version_from_stub", 0));
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_app_update_badge_enabled", false));
    }
}
