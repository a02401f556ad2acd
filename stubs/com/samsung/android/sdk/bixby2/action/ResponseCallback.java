// Stand-in for the Bixby SDK's callback through which an action reports its result.
package com.samsung.android.sdk.bixby2.action;

public abstract class ResponseCallback {
    public abstract void onComplete(String result);
}
