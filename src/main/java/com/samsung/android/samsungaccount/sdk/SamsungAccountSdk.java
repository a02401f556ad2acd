/*
 * Reports whether any account of the Samsung sign-in type is registered on the device. It does
 * this through a static-only helper whose constructor throws to block instantiation.
 */
package com.samsung.android.samsungaccount.sdk;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class SamsungAccountSdk {
    private SamsungAccountSdk() {
        throw new IllegalAccessError("SamsungAccountSdk cannot be instantiated");
    }

    public static boolean isSignedIn(Context context) {
        boolean isSignedIn = false;

        AccountManager accountManager = AccountManager.get(context);
        if (accountManager == null) {
            Log.i("SamsungAccountSdk", "AccountManager is null.");
        } else {
            // True when AccountManager lists at least one account of this type; a null manager
            // leaves the result false.
            isSignedIn = accountManager.getAccountsByType("com.osp.app.signin").length > 0;
            Log.i("SamsungAccountSdk", "isSignedIn ? " + isSignedIn);
        }
        return isSignedIn;
    }
}
