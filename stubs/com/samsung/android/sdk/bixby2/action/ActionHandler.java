// Stand-in for the Bixby SDK's action handler: the app's code run for a voice action.
package com.samsung.android.sdk.bixby2.action;

import android.content.Context;
import android.os.Bundle;

public abstract class ActionHandler {
    public abstract void executeAction(Context context, String actionId, Bundle params, ResponseCallback callback);
}
