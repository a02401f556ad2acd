/*
 * Checks whether a newer build of this app is offered by an update server and reports the outcome
 * as a local broadcast. start registers for the country-code-completed broadcast. It then either
 * starts SAConnectionService, when the cached country-code result needs refreshing, or runs the
 * check at once; in the first case the receiver runs the check when that broadcast arrives. The
 * check runs in an AsyncTask that fetches XML from the URL built by AppsStubUtil and copies the
 * tags in TAG_LIST into resultBundle. On the main thread it then compares version codes, saves
 * badge and timing preferences, and sends ACTION_UPDATE_CHECK_COMPLETED with the result code. stop
 * cancels the task, stops the service and unregisters the receiver.
 */
package com.samsung.android.aremoji.common.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.aremoji.common.AppsStubUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SAConnectionService;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StandardVersionHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUpdateCheckManager {

    public static final int RESULT_CODE_UPDATE_CHECK_REQUESTED = -1;
    public static final int RESULT_CODE_DEFAULT = -2;
    /**
     * Returned by parseCheckResult when the response parses but has no result-code tag.
     */
    public static final int RESULT_CODE_PARAMETER_MISSING = 1000;
    public static final int RESULT_CODE_NOT_AVAILABLE = 0;
    public static final int RESULT_CODE_UPDATE_AVAILABLE = 2;
    /**
     * Also used for any exception while building the URL, connecting or parsing, not only for a
     * missing network.
     */
    public static final int RESULT_CODE_NO_NETWORK = 3;
    /**
     * One instance per process, created on the first getInstance call.
     */
    private static AppUpdateCheckManager instance;
    private final Context context;
    private final String packageName;
    private UpdateCheckTask updateCheckTask;
    /**
     * Replaced only by a fully parsed response and read in onPostExecute. A failed fetch therefore
     * leaves the previous check's values in place.
     */
    private Bundle resultBundle = new Bundle();

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to the caller's context.
     */
    private AppUpdateCheckManager(Context context) {
        this.context = context.getApplicationContext();
        this.packageName = this.context.getPackageName();
    }

    /**
     * Synchronized so concurrent first calls create a single instance. Later calls ignore their
     * context argument.
     */
    public static synchronized AppUpdateCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateCheckManager(context);
        }

        return instance;
    }

    /**
     * Keeps at most one task running. An unfinished task is cancelled with interruption before the
     * new one starts, and a cancelled AsyncTask does not reach onPostExecute, so it sends no stale
     * result.
     */
    private void startUpdateCheckTask() {
        Log.v("AppUpdateCheckManager", "startUpdateCheckTask");
        if (this.updateCheckTask != null) {
            if (this.updateCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
                Log.v("AppUpdateCheckManager", "cancelUpdateCheckTask()");
                this.updateCheckTask.cancel(true);
            }

            this.updateCheckTask = null;
        }

        this.updateCheckTask = new UpdateCheckTask();
        this.updateCheckTask.execute();
    }

    /**
     * With no account of type "com.osp.app.signin", it resets the cached result to NONE and
     * returns false. With an account, it returns true when the cached result is FAIL or NONE, or
     * when SA_CHECK_INTERVAL has passed since the stored time. A missing time defaults to 0, so
     * the elapsed time is the full current epoch time.
     */
    private boolean needsCountryCodeUpdate() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
        Log.d("AppUpdateCheckManager", "isNeedToUpdateCountryCode, accounts size : " + accounts.length);
        String requestResult = SharedPreferencesHelper
                .loadPreferences(context, Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC, Constants.SA_CC_RESULT_NONE);
        long requestTime = SharedPreferencesHelper
                .loadPreferences(context, Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC_TIME, 0L);

        if (accounts.length > 0) {
            if (Constants.SA_CC_RESULT_FAIL.equals(requestResult)) {
                Log.d("AppUpdateCheckManager", "do requestCc because cached result is FAIL");
                return true;
            }

            if (Constants.SA_CC_RESULT_NONE.equals(requestResult)) {
                Log.d("AppUpdateCheckManager", "do requestCc because cached result is NONE");
                return true;
            }

            if (System.currentTimeMillis() - requestTime >= Constants.SA_CHECK_INTERVAL) {
                Log.d("AppUpdateCheckManager", "do requestCc because cached result is 24 hours over");
                return true;
            }

            Log.d("AppUpdateCheckManager", "requestCc do not execute");
        } else {
            SharedPreferencesHelper
                    .savePreferences(context, Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC, Constants.SA_CC_RESULT_NONE);
            return false;
        }

        return false;
    }

    /**
     * Runs on the task's worker thread. Any Throwable, including one from AppsStubUtil or a
     * malformed URL, becomes RESULT_CODE_NO_NETWORK.
     */
    private int getUpdateCheckResult() {
        Log.d("AppUpdateCheckManager", "getUpdateCheckResult");
        int result;

        try {
            String uc = AppsStubUtil.getUpdateCheckUrl(this.context, this.packageName);
            Log.v("AppUpdateCheckManager", uc);
            URL ucURL = new URL(uc);
            result = this.parseCheckResult(ucURL);
        } catch (Throwable e) {
            Log.e("AppUpdateCheckManager", e.toString());
            result = RESULT_CODE_NO_NETWORK;
        }

        Log.d("AppUpdateCheckManager", "getUpdateCheckResult : result = " + result);
        return result;
    }

    /**
     * A blocking fetch with 30-second connect and read timeouts, so it must stay off the main
     * thread.
     */
    private int parseCheckResult(URL url) {
        // Connection and parse failures leave RESULT_CODE_NO_NETWORK.
        int result = RESULT_CODE_NO_NETWORK;
        Log.i("AppUpdateCheckManager", "parsingCheckResult");

        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();

            // try-with-resources closes the response stream even when parsing throws.
            try (InputStream is = conn.getInputStream()) {
                xmlPullParser.setInput(is, null);
                int eventType = xmlPullParser.getEventType();
                Bundle bundle = new Bundle();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = xmlPullParser.getName();

                        for (String tag : AppsStubUtil.TAG_LIST) {
                            // next() is called only for a tag that matches, and it moves the
                            // parser to that element's text. An element with no text gives END_TAG
                            // instead, and nothing is stored for it.
                            if (tag.equals(tagName) && xmlPullParser.next() == XmlPullParser.TEXT) {
                                Log.i("AppUpdateCheckManager", "parsingCheckResult : [Result] " + tagName + " - " + xmlPullParser.getText());
                                bundle.putString(tagName, xmlPullParser.getText());
                            }
                        }
                    }

                    // When a match moved the parser onto TEXT, this call steps past that text
                    // event.
                    eventType = xmlPullParser.next();
                }

                // Assigned before the result code is parsed. A non-numeric result code then throws
                // into the catch and leaves NO_NETWORK, but the new bundle is already stored.
                this.resultBundle = bundle;
                result = Integer.parseInt(bundle.getString(AppsStubUtil.TAG_RESULT_CODE, String.valueOf(RESULT_CODE_PARAMETER_MISSING)));
            }
        } catch (Throwable e) {
            Log.e("AppUpdateCheckManager", "parsingCheckResult : InputStream parsing error.");
        }

        return result;
    }

    /**
     * Uses the per-type NetworkInfo lookup. Returns false when the service or the Wi-Fi info is
     * unavailable.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * The receiver is registered before the service starts, so the completion broadcast cannot
     * arrive first. If the service may not start from the background, the error is logged and this
     * call runs no check.
     */
    public void start() {
        Log.v("AppUpdateCheckManager", "start");
        EmojiLocalBroadcastManager
                .register(this.context, countryCodeReceiver, new IntentFilter(EmojiLocalBroadcastManager.ACTION_UPDATE_COUNTRY_CODE_COMPLETED));
        if (needsCountryCodeUpdate()) {
            try {
                context.startService(new Intent(context, SAConnectionService.class));
            } catch (BackgroundServiceStartNotAllowedException e) {
                Log.e("AppUpdateCheckManager", "Cannot start SA service due to reason: " + e.getMessage());
            }
        } else {
            this.startUpdateCheckTask();
        }
    }

    /**
     * Undoes start: cancels any unfinished task, stops the service and unregisters the receiver.
     */
    public void stop() {
        Log.v("AppUpdateCheckManager", "stop");
        if (this.updateCheckTask != null) {
            if (this.updateCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.updateCheckTask.cancel(true);
            }

            this.updateCheckTask = null;
        }

        this.context.stopService(new Intent(this.context, SAConnectionService.class));
        EmojiLocalBroadcastManager.unregister(this.context, countryCodeReceiver);
    }

    /**
     * True only when the mobile-data setting is on or Wi-Fi is connected, and strictly more than
     * APP_UPDATE_CHECK_INTERVAL has passed since the time onPostExecute last saved. A never-saved
     * time of 0 makes the elapsed time huge.
     */
    public boolean checkTimeForAppUpdate(Context context) {
        if (isMobileDataEnabled(context) || isWifiConnected(context)) {
            long recent = SharedPreferencesHelper.loadPreferences(context, Constants.PREF_KEY_RECENT_APP_UPDATE_CHECK_TIME, 0L);
            long diff = System.currentTimeMillis() - recent;
            Log.v("AppUpdateCheckManager", "checkTimeForAppUpdate : recent = " + recent + ", diff = " + diff);
            return diff > Constants.APP_UPDATE_CHECK_INTERVAL;
        } else {
            return false;
        }
    }

    /**
     * Reads the global "mobile_data" setting, where any value above 0 counts as on. It reflects
     * that setting, not an active connection. A missing setting yields false.
     */
    private static boolean isMobileDataEnabled(Context context) {
        boolean enabled = false;

        try {
            int state = Settings.Global.getInt(context.getContentResolver(), "mobile_data");
            if (state > 0) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AppUpdateCheckManager", "isMobileDataEnabled : " + e.toString());
        }

        return enabled;
    }

    /**
     * Starts the check only for the country-code-completed action, which arrives after start
     * launched SAConnectionService.
     */
    private final BroadcastReceiver countryCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("AppUpdateCheckManager", "onReceive [" + action + "]");
            if (EmojiLocalBroadcastManager.ACTION_UPDATE_COUNTRY_CODE_COMPLETED.equals(action)) {
                AppUpdateCheckManager.this.startUpdateCheckTask();
            }

        }
    };

    /**
     * doInBackground runs the network fetch on a worker thread; onPostExecute saves preferences
     * and broadcasts on the main thread.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, Integer> {
        private UpdateCheckTask() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return getUpdateCheckResult();
        }
        @Override
        protected void onPostExecute(Integer result) {
            Log.v("AppUpdateCheckManager", "UpdateCheckTask.onPostExecute : " + result);
            Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED);
            String currentVersion = AppsStubUtil.getVersionCode(context, packageName);
            // "0" when the response had no versionCode, so any positive installed version turns
            // the badge off. A failed fetch with no earlier versionCode gives null, which skips
            // the version handling below.
            String marketVersion = resultBundle.getString(AppsStubUtil.TAG_VERSION_CODE, result == RESULT_CODE_NO_NETWORK ? null : "0");
            Log.d("AppUpdateCheckManager", "## currentVersion : " + currentVersion + ", marketVersion : " + marketVersion);

            // A null or non-numeric version throws NumberFormatException. That skips the version
            // preference, the badge and the forced-update extra, but the check time and result are
            // still saved and sent. Example: current 105 and market 110 turns the badge on; market
            // 100 or 105 turns it off.
            try {
                int currentVersionCode = Integer.parseInt(currentVersion);
                int marketVersionCode = Integer.parseInt(marketVersion);
                // The server's version code is stored before the comparison, whichever branch
                // follows.
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_LAST_APP_VERSION_FROM_STUB, marketVersionCode);
                if (currentVersionCode > marketVersionCode) {
                    Log.v("AppUpdateCheckManager", "case 1 : currentVersionCode > marketVersionCode");
                    SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
                } else if (currentVersionCode == marketVersionCode) {
                    Log.v("AppUpdateCheckManager", "case 2 : currentVersionCode == marketVersionCode");
                    SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
                } else {
                    Log.v("AppUpdateCheckManager", "case 3 : currentVersionCode < marketVersionCode");
                    SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, true);
                }

                // Present only when both version codes parsed, so receivers must allow for a
                // missing extra.
                intent.putExtra(Constants.INTENT_EXTRA_APP_FORCED_UPDATE_REQUIRED, StandardVersionHelper.isForcedUpdateRequired(currentVersionCode, marketVersionCode));
            } catch (NumberFormatException e) {
                Log.e("AppUpdateCheckManager", "onPostExecute: " + e);
            }

            // Saved after every completed task, including failed fetches, so checkTimeForAppUpdate
            // waits the full interval before allowing another check.
            SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_RECENT_APP_UPDATE_CHECK_TIME, System.currentTimeMillis());
            intent.putExtra(EmojiLocalBroadcastManager.EXTRA_UPDATE_CHECK_RESULT, result);
            EmojiLocalBroadcastManager.send(AppUpdateCheckManager.this.context, intent);
        }
    }
}
