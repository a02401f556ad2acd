// Stand-in for the Samsung Analytics SDK's client. With no analytics service to send to, each
// log it is given is written to logcat.
package com.samsung.android.analytics;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static SamsungAnalytics instance;

    private final Configuration configuration;

    private SamsungAnalytics(Configuration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void setConfiguration(Application application, Configuration configuration) {
        instance = new SamsungAnalytics(configuration);
    }

    public static synchronized SamsungAnalytics getInstance() {
        if (instance == null) {
            instance = new SamsungAnalytics(new Configuration());
        }
        return instance;
    }

    /** Starts logging with the configuration set. */
    public void start() {
        Log.d(TAG, "start: trackingId=" + configuration.getTrackingId() + ", version=" + configuration.getVersion());
    }

    public int sendLog(Map<String, String> log) {
        Log.d(TAG, "sendLog: " + log);
        return 0;
    }

    public void registerSettingPref(Map<String, Set<String>> statusPrefs) {
        Log.d(TAG, "registerSettingPref: " + statusPrefs);
    }
}
