// Stand-in for the Bixby SDK's logger: hands on to android.util.Log.
package com.samsung.android.sdk.bixby2;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
