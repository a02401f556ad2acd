/*
 * Receives the account service's reply to the access-token request that SAConnectionService makes,
 * and records the country code from it (or a fail marker) plus the current time in shared
 * preferences. It then stops SAConnectionService and broadcasts that the country-code update
 * finished. All other callback methods are empty.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

import com.samsung.android.samsungaccount.aidl.AccountRequestCallback;

class SACallback extends AccountRequestCallback.Stub {
    /**
     * Application context handed in by SAConnectionService; used for preferences, stopping the
     * service and broadcasting.
     */
    private final Context context;

    public SACallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle bundle) {
        Log.i("SAConnectionService", "onReceiveAccessToken : isSuccess = " + isSuccess);

        if (isSuccess) {
            // Only CC_REQUEST_ID stores a value; any other successful id skips straight to the
            // timestamp, stop and broadcast below.
            switch (requestId) {
                case Constants.CC_REQUEST_ID:
                    String cc = bundle.getString("cc");
                    Log.d("SAConnectionService", "onActivityResult success-cc: " + cc);
                    // A missing "cc" entry is stored as the fail marker, so the key always gets a
                    // value on success.
                    SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC, cc != null ? cc : Constants.SA_CC_RESULT_FAIL);
                    break;
            }
        } else {
            Log.e("SAConnectionService", "onActivityResult error_code: " + bundle.getString("error_code"));
            Log.e("SAConnectionService","onActivityResult error_message: " + bundle.getString("error_message"));

            // Failure overwrites any earlier country code with the fail marker.
            SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC, Constants.SA_CC_RESULT_FAIL);
        }

        // The time is saved on every reply, success or not.
        SharedPreferencesHelper.savePreferences(
                context,
                Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC_TIME,
                System.currentTimeMillis()
        );

        // Stopping the service runs its onDestroy, which unregisters this callback and unbinds.
        context.stopService(new Intent(context, SAConnectionService.class));
        // Sent after the preference writes, so listeners reading the keys see the new values.
        Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_UPDATE_COUNTRY_CODE_COMPLETED);
        EmojiLocalBroadcastManager.send(context, intent);
    }

    /**
     * The remaining callbacks are not used by this request and do nothing.
     */
    @Override
    public void onReceiveRubinRequest(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceivePasswordConfirmation(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceiveRLControlFMM(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceiveChecklistValidation(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceiveAuthCode(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceiveDisclaimerAgreement(int requestId, boolean isSuccess, Bundle bundle) {}

    @Override
    public void onReceiveSCloudAccessToken(int requestId, boolean isSuccess, Bundle bundle) {}
}
