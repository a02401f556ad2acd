/*
 * A singleton around this app's cloud sync-setting RPC client. start(Context) must run first: it
 * creates the client, pushes a value into a BehaviorSubject and adds a status observer that only
 * logs. After that, cancel, isCloudSyncOn(), setCloudSyncEnabled and showSyncSetting call through
 * to the client. checkCloudPrecondition returns a Completable that, once subscribed, listens to
 * the subject and reads the profile's precondition code on the main thread. It completes or fails
 * with a matching exception, and its subscriptions live in a CompositeDisposable that cancel and
 * each new check clear.
 */
package com.samsung.android.aremoji.home.sync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoNetworkUsageConsent;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoPersonalInfoException;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoPrivacyNoticeException;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoSyncInEdpException;
import com.samsung.android.scloud.lib.setting.SamsungCloudRPCSettingV2;
import com.samsung.android.scloud.rpc.SamsungCloudRPCContract;
import com.samsung.android.scloud.rpc.SamsungCloudRPCStatusObserver;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class SamsungCloudSettingManager {
    /**
     * Null until start runs; only isCloudSyncOn(Context) checks for null before using it.
     */
    private SamsungCloudRPCSettingV2 settings;

    /**
     * A BehaviorSubject replays its latest value, so a check subscribed after start gets start's
     * emission at once, while a check subscribed before start waits for it.
     */
    private final BehaviorSubject<Boolean> syncStatusSubject = BehaviorSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private SamsungCloudSettingManager() {
    }

    public void cancel() {
        Log.i("SamsungCloudSettingManager", "cancel");
        settings.removeSyncStatusObserver();
        disposables.clear();
    }

    public Completable checkCloudPrecondition() {
        // This runs when the method is called, not when the result is subscribed, and it disposes
        // any earlier check's subscription, so that earlier Completable gets no further result.
        disposables.clear();
        // Nothing touches the settings until the returned Completable is subscribed.
        return Completable.create(emitter -> subscribePrecondition(emitter));
    }

    public boolean isCloudSyncOn() {
        return settings.getAutoSync();
    }

    private SamsungCloudRPCSettingV2 createSetting(Context context) {
        return new SamsungCloudRPCSettingV2(context, "com.samsung.android.aremoji.cloud", "com.samsung.android.aremoji.home.sync");
    }

    public void setCloudSyncEnabled(boolean enabled) {
        Log.i("SamsungCloudSettingManager", "setCloudSyncEnabled : " + enabled);
        settings.setAutoSync(enabled);
    }

    public void showSyncSetting() {
        Log.i("SamsungCloudSettingManager", "showSyncSetting");
        settings.showSetting();
    }

    public void start(Context context) {
        Log.i("SamsungCloudSettingManager", "start");

        settings = createSetting(context);
        // The value itself is ignored by onPreconditionResult; the emission only triggers any
        // pending or later precondition check.
        syncStatusSubject.onNext(true);
        settings.addSyncStatusObserver(new SamsungCloudRPCStatusObserver() {
            @Override
            public void onCancel() {
                Log.d("SamsungCloudSettingManager", "SamsungCloudRPCStatusObserver onCancel: ");
            }

            @Override
            public void onComplete(Bundle bundle) {
                Log.d("SamsungCloudSettingManager", "SamsungCloudRPCStatusObserver onComplete: " + bundle.getString("rcode"));
            }

            @Override
            public void onProgress() {
                Log.d("SamsungCloudSettingManager", "SamsungCloudRPCStatusObserver onProgress: ");
            }

            @Override
            public void onStart() {
                Log.d("SamsungCloudSettingManager", "SamsungCloudRPCStatusObserver onStart: ");
            }
        });
    }

    public boolean isCloudSyncOn(Context context) {
        // Before start, a throwaway client answers the query and is not stored, so start still
        // creates the shared one.
        if (settings == null) {
            SamsungCloudRPCSettingV2 tempSettings = createSetting(context);
            return tempSettings.getAutoSync();
        }
        return settings.getAutoSync();
    }

    private void subscribePrecondition(CompletableEmitter emitter) {
        // observeOn sends each subject value to the main thread, so getProfile and the emitter
        // calls run there.
        disposables.add(syncStatusSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(syncStatus -> onPreconditionResult(emitter, syncStatus),
                        throwable -> onPreconditionError(emitter, throwable))
        );
    }

    private void onPreconditionResult(CompletableEmitter emitter, Boolean syncStatus) {
        // Throwing here happens inside the subscriber's onNext, so RxJava passes it to
        // onPreconditionError, and the caller sees a plain RuntimeException.
        Bundle resBundle = settings.getProfile();
        if (resBundle == null) {
            throw new RuntimeException("checkCloudPrecondition getProfile is null");
        }
        int preCondition = resBundle.getInt(SamsungCloudRPCContract.Parameter.PRECONDITION);
        final String logString = new StringBuilder("preCondition: ")
                .append(preCondition)
                .append("\n getAutoSync: ")
                .append(settings.getAutoSync())
                .append("\n isSyncActive: ")
                .append(settings.isSyncActive())
                .append("\n getNetworkOption: ")
                .append(settings.getNetworkOption())
                .toString();
        // Building this log string makes three more reads from the settings client on every check.
        Log.v("SamsungCloudSettingManager", "checkCloudPreconditionV2 : " + logString);

        // No precondition completes, while each of the four flags below maps to its own
        // exception. Any other code throws.
        switch (preCondition) {
            case SamsungCloudRPCContract.Precodition.NO_PRECONDITION:
                emitter.onComplete();
                break;
            case SamsungCloudRPCContract.Precodition.NO_PERSONAL_INFO:
                emitter.onError(new SamsungCloudNoPersonalInfoException());
                break;
            case SamsungCloudRPCContract.Precodition.NO_PRIVACY_NOTICE:
                emitter.onError(new SamsungCloudNoPrivacyNoticeException());
                break;
            case SamsungCloudRPCContract.Precodition.NO_SYNC_IN_EDP:
                emitter.onError(new SamsungCloudNoSyncInEdpException());
                break;
            case SamsungCloudRPCContract.Precodition.NO_CONSENT_TO_USE_NETWORK:
                emitter.onError(new SamsungCloudNoNetworkUsageConsent());
                break;
            default:
                // Like the null-profile case, this throw goes through onPreconditionError, so an
                // unknown code reaches the caller as a RuntimeException with no detail.
                throw new RuntimeException();
        }
    }

    private static void onPreconditionError(CompletableEmitter emitter, Throwable throwable) {
        Log.e("SamsungCloudSettingManager", "checkCloudPrecondition is failed : " + throwable.toString());
        // The original throwable is only logged, so callers can tell failure kinds apart only
        // through the specific exceptions raised in the switch.
        emitter.onError(new RuntimeException());
    }

    /**
     * Same lazy holder as the account manager: the single instance is built on the first
     * getInstance call.
     */
    private static class LazyHolder {
        private static final SamsungCloudSettingManager INSTANCE = new SamsungCloudSettingManager();
    }

    public static SamsungCloudSettingManager getInstance() {
        return LazyHolder.INSTANCE;
    }
}
