/*
 * A singleton that checks for a device account of the sign-in type, builds the intent that adds
 * one, and turns auto-sync broadcasts into events. registerSyncStatusChangeListener attaches one
 * broadcast receiver per Context, and its onReceive pushes into the shared subject that
 * getSyncStatusSubject exposes. unregisterSyncStatusChangeListener must get the same Context to
 * detach that receiver. Because the subject is a PublishSubject, a subscriber sees only broadcasts
 * that arrive after it subscribes.
 */
package com.samsung.android.aremoji.home.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;

public class SamsungAccountManager {

    private final PublishSubject<Boolean> syncStatusSubject = PublishSubject.create();
    /**
     * Keyed by Context, so each Context has at most one receiver, and the map keeps that Context
     * until it is unregistered.
     */
    private HashMap<Context, BroadcastReceiver> receivers = new HashMap<>();

    private SamsungAccountManager() {
    }

    private void emitSyncStatus() {
        Log.d("SamsungAccountManager", "onSyncStatusChanged");
        // The value is always true, so it only signals that something changed; subscribers must
        // query the current state themselves.
        syncStatusSubject.onNext(true);
    }

    public Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");
        // With several accounts of this type, the first one returned is used; with none, the
        // result is null.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public Intent getLoginIntent() {
        Intent loginIntent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        loginIntent.putExtra("client_id", "YOUR_CLIENT_ID");
        return loginIntent;
    }

    public boolean isLoggedIn(Context context) {
        return AccountManager.get(context).getAccountsByType("com.osp.app.signin").length > 0;
    }

    public void registerSyncStatusChangeListener(Context context) {
        // A second registration for the same Context returns here, so no duplicate receiver is
        // added.
        if (receivers.get(context) != null) return;
        Log.d("SamsungAccountManager", "registerSyncStatusChangeListener for context = " + context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SamsungCloudProvider.CLOUD_PROVIDER_NOTIFY_AUTOSYNC.equals(intent.getAction())) {
                    Log.d("SamsungAccountManager", "CLOUD_PROVIDER_NOTIFY_AUTOSYNC for context = " + context);
                    SamsungAccountManager.this.emitSyncStatus();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(SamsungCloudProvider.CLOUD_PROVIDER_NOTIFY_AUTOSYNC));
        // The receiver is stored under the Context so that unregister can find the same instance
        // later.
        receivers.put(context, receiver);
    }

    public void unregisterSyncStatusChangeListener(Context context) {
        BroadcastReceiver receiver = receivers.get(context);
        // Unregistering a Context that was never registered, or was already unregistered, does
        // nothing.
        if (receiver == null) return;
        Log.d("SamsungAccountManager", "unregisterSyncStatusChangeListener for context = " + context);
        context.unregisterReceiver(receiver);
        receivers.remove(context);
    }

    /**
     * INSTANCE is created on the first getInstance call, and the JVM's class initialization makes
     * that creation happen only once.
     */
    private static class LazyHolder {
        private static final SamsungAccountManager INSTANCE = new SamsungAccountManager();
    }

    public static SamsungAccountManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * It is exposed as an Observable, so callers can subscribe but cannot push values into the
     * subject.
     */
    public Observable<Boolean> getSyncStatusSubject() {
        return syncStatusSubject;
    }
}
