/*
 * Queues sticker maintenance requests on one background HandlerThread, so they run one at a time
 * off the main thread. onStartCommand turns each known intent action into a Message: arg1 holds an
 * action code and arg2 the start id. Delete requests also carry type and package name in a Bundle.
 * ServiceHandler runs the matching AREmojiInstallManager call, then asks to stop with that start
 * id. Static helpers check sticker center availability and whether a package requests a preload
 * permission.
 */
package com.samsung.android.aremoji.provider;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AREmojiProviderService extends Service {
    private static final String TAG = "AREmojiProviderService";

    public static final String ACTION_REFRESH_ALL_STICKERS = "com.samsung.android.aremoji.provider.action.REFRESH_STICKERS";
    public static final String ACTION_DELETE_DOWNLOAD_STICKER = "com.samsung.android.aremoji.provider.action.DELETE_DOWNLOAD_STICKER";
    public static final String KEY_STICKER_TYPE = "key_sticker_type";
    public static final String KEY_STICKER_PACKAGE_NAME = "key_sticker_package_name";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CHARACTER = 1;
    public static final int TYPE_MY_EMOJI = 2;

    /**
     * Returns info.enabled, so an installed but disabled sticker center counts as unavailable. A
     * package that is not installed also gives false.
     */
    public static boolean isStickerCenterAvailable(PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.samsung.android.stickercenter",
                    PackageManager.ApplicationInfoFlags.of(0));
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A package qualifies only if FACE_AR appears among its requested permissions. Null or empty
     * input, an unknown package, or a package declaring no permissions all give false.
     */
    public static boolean isPackageApplicableAsPreloadCharacter(PackageManager packageManager, String packageName) {
        if (packageManager == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // Without the GET_PERMISSIONS flag, requestedPermissions is not filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
            String[] requestedPermissions = packageInfo.requestedPermissions;

            return requestedPermissions != null && Arrays.asList(requestedPermissions).
                    contains("com.samsung.android.provider.stickerprovider.permission.FACE_AR");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Invalid package provided", e);
            return false;
        }
    }

    /**
     * Same checks as the character variant, but it looks for the AVATAR permission.
     */
    public static boolean isPackageApplicableAsPreloadMyEmoji(PackageManager packageManager, String packageName) {
        if (packageManager == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
            String[] requestedPermissions = packageInfo.requestedPermissions;

            return requestedPermissions != null && Arrays.asList(requestedPermissions).
                    contains("com.samsung.android.provider.stickerprovider.permission.AVATAR");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Invalid package provided", e);
            return false;
        }
    }

    /**
     * The character check runs first, and when it passes the my-emoji lookup is skipped. A package
     * requesting either permission qualifies.
     */
    public static boolean isPackageApplicableAsPreloadSticker(PackageManager packageManager, String packageName) {
        return isPackageApplicableAsPreloadCharacter(packageManager, packageName) ||
                isPackageApplicableAsPreloadMyEmoji(packageManager, packageName);
    }

    /**
     * Bound to the HandlerThread's looper, so messages are handled one after another in the order
     * they were sent.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage " + msg.arg1);

            // 1: refresh all stickers, 5: delete a downloaded sticker
            switch (msg.arg1) {
                case 1:
                    AREmojiInstallManager.refreshAllSticker(AREmojiProviderService.this, null);
                    break;
                case 5:
                    Bundle bundle = msg.getData();
                    // Both values come straight from the start intent's extras and are null if the
                    // caller left them out.
                    AREmojiInstallManager.deleteContent(bundle.getString(KEY_STICKER_TYPE), bundle.getString(KEY_STICKER_PACKAGE_NAME));
                    break;
            }

            // Stops only when this message's start id is the newest start id. A later start keeps
            // the service alive for its queued message.
            stopSelfResult(msg.arg2);
        }
    }

    private ServiceHandler serviceHandler;
    private HandlerThread handlerThread;
    /**
     * Holds the start id of the latest non-null intent; only the unknown-action branch reads it.
     */
    private int lastStartId = 0;

    @Override
    public void onCreate() {
        // The thread must be started before getLooper, which waits for the looper to exist.
        handlerThread = new HandlerThread("StickerServiceHandler");
        handlerThread.start();

        serviceHandler = new ServiceHandler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quitSafely lets messages already due finish before the looper stops; messages
            // scheduled for later are dropped.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can receive a null intent. START_NOT_STICKY keeps the system
        // from restarting it again for that case.
        if (intent == null) {
            Log.d(TAG, "onStartCommand(null)");
            return START_NOT_STICKY;
        }

        Log.v(TAG, "onStartCommand(" + intent.getAction() + ")");
        // Recorded for the stopSelfResult call on unknown actions below.
        lastStartId = startId;

        String action = intent.getAction();
        // obtainMessage ties the message to serviceHandler, so sendMessage below delivers it to
        // handleMessage on the background thread.
        Message msg = serviceHandler.obtainMessage();
        msg.arg2 = startId;
        if (ACTION_REFRESH_ALL_STICKERS.equals(action)) {
            msg.arg1 = 1;
        } else if ("com.samsung.android.aremoji.provider.action.INSTALL_DOWNLOAD_STICKER".equals(action)) {
            msg.arg1 = 4;
        } else if (ACTION_DELETE_DOWNLOAD_STICKER.equals(action)) {
            msg.arg1 = 5;

            Bundle bundle = new Bundle();
            bundle.putString(KEY_STICKER_TYPE, intent.getStringExtra(KEY_STICKER_TYPE));
            bundle.putString(KEY_STICKER_PACKAGE_NAME, intent.getStringExtra(KEY_STICKER_PACKAGE_NAME));
            msg.setData(bundle);
        } else {
            // Unknown actions queue nothing. Stopping with this start id succeeds only if no newer
            // start has arrived, so a service with queued work keeps running.
            stopSelfResult(lastStartId);
            return START_STICKY;
        }
        serviceHandler.sendMessage(msg);

        // START_STICKY asks the system to recreate the service if its process is killed, which
        // leads to the null-intent case above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }
}
