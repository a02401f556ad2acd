// Stand-in for the client of Samsung's global post-processing manager (a system service that
// schedules background picture processing across apps). On a device without that service it is
// disabled: isGPPMDisabled is true and every request is refused (false).
package com.samsung.android.sdk.globalpostprocmgr;

import android.content.Context;
import android.os.Bundle;

public class GlobalPostProcProviderInterface {
    private static final GlobalPostProcProviderInterface INSTANCE = new GlobalPostProcProviderInterface();

    public static GlobalPostProcProviderInterface getInstance() {
        return INSTANCE;
    }

    public boolean isGPPMDisabled(Context context) {
        return true;
    }

    public String getState(Context context, String packageName) {
        return "DISABLED";
    }

    public boolean foregroundApp(Context context, String packageName) {
        return false;
    }

    public boolean backgroundApp(Context context, String packageName) {
        return false;
    }

    public boolean forceStart(Context context, String packageName) {
        return false;
    }

    public boolean forceStop(Context context, String packageName) {
        return false;
    }

    public boolean requestStart(Context context, String packageName) {
        return false;
    }

    public boolean requestStart(Context context, String packageName, Bundle resultBundle) {
        return false;
    }

    public boolean updateStarted(Context context, String packageName) {
        return false;
    }

    public boolean updateStopping(Context context, String packageName) {
        return false;
    }

    public boolean updateStopped(Context context, String packageName) {
        return false;
    }
}
