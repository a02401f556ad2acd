/*
 * Sends analytics events and screen views through the SamsungAnalytics library, tagging each event
 * with a screen ID kept in one static field. init configures and starts the library, and the send
 * methods use the instance it sets up. setSAScreenId stores the current screen and records a
 * screen view, and the sendSALog overloads attach that stored screen to every event. The dialog
 * variants take their own screen ID and leave the stored one unchanged. A call with a null screen
 * or event ID is logged and dropped without sending.
 */
package com.samsung.android.aremoji.common.logging;

import android.app.Application;
import android.util.Log;

import com.samsung.android.analytics.AnalyticsAgent;
import com.samsung.android.analytics.Configuration;
import com.samsung.android.analytics.LogBuilders;
import com.samsung.android.analytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SamsungAnalyticsLogUtil {

    private static final String SA_LOGGING_ID = "YOUR_TRACKING_ID";
    private static final String SA_LOGGING_VERSION = "14.1";

    /**
     * Shared by all sendSALog overloads and getSAScreenId. It is null until setSAScreenId first
     * gets a non-null value, and no method sets it back to null.
     */
    private static String screenId;

    /**
     * Sets up both the SamsungAnalytics singleton and AnalyticsAgent with the same tracking ID and
     * version. It must run before any send method, since those call SamsungAnalytics.getInstance()
     * and expect this configuration.
     */
    public static void init(Application application) {
        SamsungAnalytics.setConfiguration(application, new Configuration()
                .setTrackingId(SA_LOGGING_ID)
                .setVersion(SA_LOGGING_VERSION)
                .build());
        SamsungAnalytics.getInstance().start();
        AnalyticsAgent.init(application.getApplicationContext(), SA_LOGGING_ID);
        AnalyticsAgent.start(application.getApplicationContext());
        Log.d("SamsungAnalyticsLogUtil", "init: setSAConfiguration");
    }

    /**
     * Sends an event with a numeric value. It is dropped when no screen has been set yet or
     * eventId is null.
     */
    public static void sendSALog(String eventId, long eventValue) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId + ", value = " + eventValue);
        if (screenId == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        SamsungAnalytics.getInstance()
                .sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenId)
                        .setEventName(eventId)
                        .setEventValue(eventValue)
                        .build());
    }

    /**
     * Same rules as the valued overload, but no event value is set on the record.
     */
    public static void sendSALog(String eventId) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId);
        if (screenId == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        SamsungAnalytics.getInstance()
                .sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenId)
                        .setEventName(eventId)
                        .build());
    }

    /**
     * The detail travels as a custom dimension under the key "det". A null detail also drops the
     * event, although the log message names only the screen and event IDs.
     */
    public static void sendSALog(String eventId, String detail) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId + ", detail = " + detail);
        if (screenId == null || eventId == null || detail == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        Map<String, String> customMap = new HashMap<>();
        customMap.put("det", detail);
        SamsungAnalytics.getInstance()
                .sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenId)
                        .setEventName(eventId)
                        .setDimension(customMap)
                        .build());
    }

    public static void sendSALogForDialog(String screenID, String eventId, long duration) {
        Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog screenID = " + screenID + ", event = " + eventId
                + ", value = " + duration);
        if (screenID == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog: screenID or event id is null ");
            return;
        }
        // The screen-view record is sent with the given screen ID before the event, and both use that ID.
        // The shared screenId field is not changed, so later sendSALog calls keep the previous
        // screen.
        SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                .setScreenView(screenID)
                .build());
        SamsungAnalytics.getInstance()
                .sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenID)
                        .setEventName(eventId)
                        .setEventValue(duration)
                        .build());
    }

    public static void sendSALogForDialog(String screenID, String eventId) {
        Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog screenID = " + screenID + ", event = " + eventId);
        if (screenID == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog: screenID or event id is null ");
            return;
        }
        SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                .setScreenView(screenID)
                .build());
        SamsungAnalytics.getInstance()
                .sendLog(new LogBuilders.EventBuilder()
                        .setScreenView(screenID)
                        .setEventName(eventId)
                        .build());
    }

    /**
     * The map goes straight to registerSettingPref with no null check, and the stored screen ID
     * plays no part.
     */
    public static void sendStatusSALog(Map<String, Set<String>> statusMap) {
        SamsungAnalytics.getInstance().registerSettingPref(statusMap);
    }

    public static void setSAScreenId(String id) {
        Log.d("SamsungAnalyticsLogUtil", "setSAScreenId screenID = " + id);
        if (id == null) {
            Log.d("SamsungAnalyticsLogUtil", "setSAScreenId : screenID is null ");
            return;
        }

        // Stored before sending, so the screen-view record and later events share this ID. A null id
        // returns early and keeps the previous value.
        screenId = id;
        SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                .setScreenView(screenId)
                .build());

    }

    /**
     * Never returns null. With no screen set it returns SCREEN_MASK_PREVIEW_FRONT but does not
     * store it, so sendSALog still drops events until setSAScreenId is called.
     */
    public static String getSAScreenId() {
        if (screenId == null) {
            Log.d("SamsungAnalyticsLogUtil", "getSAScreenId = null : return default mode");
            return SamsungAnalyticsLogIdMap.SCREEN_MASK_PREVIEW_FRONT; //default value
        } else {
            Log.d("SamsungAnalyticsLogUtil", "getSAScreenId = " + screenId);
            return screenId;
        }

    }

    /**
     * True appends COVER_SCREEN_POSTFIX to the settings screen ID. Both branches go through
     * setSAScreenId, so each call also sends a screen-view record.
     */
    public static void setScreenIdInSettingMenu(boolean isAR){
        if(isAR){
            setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_SETTINGS + SamsungAnalyticsLogIdMap.COVER_SCREEN_POSTFIX);
        } else {
            setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_SETTINGS);
        }
    }
}
