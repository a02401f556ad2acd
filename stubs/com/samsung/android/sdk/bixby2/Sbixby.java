// Stand-in for the Bixby voice-assistant SDK's entry point. It takes the action handlers and the
// state handler the app registers; on a device without Bixby no assistant ever calls them.
package com.samsung.android.sdk.bixby2;

import android.content.Context;

import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.state.StateHandler;


public class Sbixby {
    private static Sbixby instance;
    private static final StateHandler STATE_HANDLER = new StateHandler();

    private Sbixby(Context context) {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Sbixby(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static synchronized Sbixby getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Sbixby is not initialized");
        }
        return instance;
    }

    public static StateHandler getStateHandler() {
        return STATE_HANDLER;
    }

    public synchronized void addActionHandler(String actionId, ActionHandler handler) {
    }
}
