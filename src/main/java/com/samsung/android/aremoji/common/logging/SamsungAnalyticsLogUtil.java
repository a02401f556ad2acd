package com.samsung.android.aremoji.common.logging;

import android.app.Application;
import android.util.Log;

import h5.c_2;
import h5.e_2;
import h5.g_2;
import h5.i_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Static helper whose screen ID is shared process-wide. Events sent without an explicit screen ID
 * are tagged with whichever screen last called setSAScreenId.
 */
public class SamsungAnalyticsLogUtil {

    private static final String SA_LOGGING_ID = "YOUR_TRACKING_ID";
    private static final String SA_LOGGING_VERSION = "14.1";

    /**
     * Stays null until setSAScreenId gets a non-null value. While it is null, the sendSALog
     * overloads drop every event.
     */
    private static String screenId;

    public static void init(Application application) {
        i_2.h(application, new c_2()
                .n(SA_LOGGING_ID)
                .p(SA_LOGGING_VERSION)
                .a());
        i_2.b().a();
        b6.c_2.i(application.getApplicationContext(), SA_LOGGING_ID);
        b6.c_2.a(application.getApplicationContext());
        Log.d("SamsungAnalyticsLogUtil", "init: setSAConfiguration");
    }

    public static void sendSALog(String eventId, long eventValue) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId + ", value = " + eventValue);
        if (screenId == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        i_2.b()
                .g(new e_2()
                        .j(screenId)
                        .h(eventId)
                        .i(eventValue)
                        .a());
    }

    public static void sendSALog(String eventId) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId);
        if (screenId == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        i_2.b()
                .g(new e_2()
                        .j(screenId)
                        .h(eventId)
                        .a());
    }

    public static void sendSALog(String eventId, String detail) {
        Log.d("SamsungAnalyticsLogUtil", "sendSALog screenID = " + screenId + ", event = " + eventId + ", detail = " + detail);
        // Unlike the other overloads, a null detail also drops the event.
        if (screenId == null || eventId == null || detail == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendSALog: screenID or event id is null ");
            return;
        }
        // A fresh map is built per call, and the detail always travels under the key "det".
        Map<String, String> customMap = new HashMap<>();
        customMap.put("det", detail);
        i_2.b()
                .g(new e_2()
                        .j(screenId)
                        .h(eventId)
                        .f(customMap)
                        .a());
    }

    public static void sendSALogForDialog(String screenID, String eventId, long duration) {
        Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog screenID = " + screenID + ", event = " + eventId
                + ", value = " + duration);
        if (screenID == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog: screenID or event id is null ");
            return;
        }
        // The g_2 record is sent with the given screen ID before the event, and both use that ID.
        // The shared screenId field is not changed, so later sendSALog calls keep the previous
        // screen.
        i_2.b().g(new g_2()
                .f(screenID)
                .a());
        i_2.b()
                .g(new e_2()
                        .j(screenID)
                        .h(eventId)
                        .i(duration)
                        .a());
    }

    public static void sendSALogForDialog(String screenID, String eventId) {
        Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog screenID = " + screenID + ", event = " + eventId);
        if (screenID == null || eventId == null) {
            Log.d("SamsungAnalyticsLogUtil", "sendDialLogSALog: screenID or event id is null ");
            return;
        }
        i_2.b().g(new g_2()
                .f(screenID)
                .a());
        i_2.b()
                .g(new e_2()
                        .j(screenID)
                        .h(eventId)
                        .a());
    }

    public static void sendStatusSALog(Map<String, Set<String>> statusMap) {
        i_2.b().f(statusMap);
    }

    public static void setSAScreenId(String id) {
        Log.d("SamsungAnalyticsLogUtil", "setSAScreenId screenID = " + id);
        if (id == null) {
            Log.d("SamsungAnalyticsLogUtil", "setSAScreenId : screenID is null ");
            return;
        }

        // Stored before sending, so the g_2 record and later events share this ID. A null id
        // returns early and keeps the previous value.
        screenId = id;
        i_2.b().g(new g_2()
                .f(screenId)
                .a());

    }

    public static String getSAScreenId() {
        // "901" is only returned, never stored, so sendSALog keeps dropping events until
        // setSAScreenId runs.
        if (screenId == null) {
            Log.d("SamsungAnalyticsLogUtil", "getSAScreenId = null : return default mode");
            return "901"; //default value
        } else {
            Log.d("SamsungAnalyticsLogUtil", "getSAScreenId = " + screenId);
            return screenId;
        }

    }

    public static void setScreenIdInSettingMenu(boolean isAR){
        if(isAR){
            setSAScreenId("912_CO");
        } else {
            setSAScreenId("912");
        }
    }
}
