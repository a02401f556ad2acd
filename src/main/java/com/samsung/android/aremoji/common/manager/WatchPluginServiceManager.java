/*
 * Binds to the service that handles the plugin-info action and asks it, through a Messenger, which
 * plugins exist and whether the watch plugin is connected. getWatchConnectionState sends one
 * request with replyTo set to a Messenger on a private handler thread. It then blocks on a
 * CountDownLatch for up to CONNECTION_CHECKING_LATCH_TIME_OUT ms. CallbackHandler parses the JSON
 * reply on that thread, writes connectionState and watchPackageName, and releases the latch.
 * bindService must run first, and onServiceConnected must have arrived, or every request returns
 * WATCH_CONNECT_FAIL at once. unbindService clears both flags.
 */
package com.samsung.android.aremoji.common.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchPluginServiceManager {
    private static final String TAG = "WatchPluginServiceManager";

    /**
     * Result codes returned by getWatchConnectionState; the reply handler also compares a plugin's
     * "isConnected" value against WATCH_PREVIOUS_VERSION.
     */
    public static final int WATCH_CONNECT_SUCCESS = 0;
    public static final int WATCH_CONNECT_FAIL = 1;
    public static final int WATCH_PREVIOUS_VERSION = 2;
    public static final String WATCH_PLUGIN_TYPE = "watch";

    private static WatchPluginServiceManager instance;

    private boolean connected;
    private boolean bound;
    /**
     * Written on the callback thread and read by the waiting caller once the latch opens or times
     * out; holds the outcome of the most recent reply handled.
     */
    private int connectionState;
    private Context context;

    // For connection checker
    private String watchPackageName = null;
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    /**
     * Starts at count zero so that await or countDown before any request does nothing;
     * getWatchConnectionState replaces it with a fresh count-one latch for each request.
     */
    private CountDownLatch connectionLatch = new CountDownLatch(0);
    /**
     * Milliseconds, as passed to await with TimeUnit.MILLISECONDS.
     */
    public static final int CONNECTION_CHECKING_LATCH_TIME_OUT = 3000;

    // Constant for SDK message
    public static final int MSG_WHAT_GETTING_WATCH_PLUGIN_LIST_INFO = 1001;
    /**
     * Only replies with this what code are parsed; any other message is ignored and the caller's
     * wait runs to the timeout.
     */
    public static final int MSG_WHAT_GETTING_WATCH_PLUGIN_LIST_INFO_RESULT = 2001;

    /**
     * Runs on the looper of the HandlerThread made in the constructor, so replies are handled even
     * while the caller sits blocked in await.
     */
    private class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String value = bundle.getString("result");

            if (msg.what == MSG_WHAT_GETTING_WATCH_PLUGIN_LIST_INFO_RESULT) {
                Log.d(TAG, "WHAT_GETTING_WATCH_PLUGIN_LIST_INFO_RESULT message from service ~ value :" + bundle.getString("result"));

                try {
                    // Malformed JSON or a missing key throws JSONException, caught below without
                    // counting down, so the waiting caller returns only after the timeout.
                    JSONArray watchPluginListArray = new JSONArray(value);
                    boolean isPreviousVersion = false;

                    for (int i = 0; i < watchPluginListArray.length(); i++) {
                        JSONObject pluginObj = watchPluginListArray.getJSONObject(i);
                        String packageName = pluginObj.getString("packageName");
                        String pluginType = pluginObj.getString("pluginType");
                        // This local int hides the outer boolean field connected for the rest of
                        // the loop body.
                        int connected = pluginObj.getInt("isConnected");

                        ApplicationInfo appInfo = null;
                        try {
                            // If the package is not installed, appInfo stays null and the plugin
                            // counts as lacking watch-face support.
                            appInfo = context.getPackageManager().getApplicationInfo(packageName,
                                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        boolean watchFaceSupported = false;
                        if (appInfo != null && appInfo.metaData != null) {
                            String watchfaceSupportType = appInfo.metaData.getString("watchface-support-type");
                            // A substring match, so any metadata value that contains the marker
                            // text counts.
                            if (watchfaceSupportType != null && watchfaceSupportType.contains("AREmojiStudio")) {
                                watchFaceSupported = true;
                            }
                        }

                        // Example: an entry with isConnected 2, pluginType "watch" and no marker
                        // in its metadata sets the flag, and the scan goes on to later entries.
                        if (connected == WATCH_PREVIOUS_VERSION && !watchFaceSupported && WATCH_PLUGIN_TYPE.equals(pluginType)) {
                            Log.i(TAG, "Connected watch is previous version");
                            isPreviousVersion = true;
                        }

                        // The first entry with isConnected 2, type "watch" and the marker wins;
                        // returning here leaves later entries unexamined.
                        if (connected == WATCH_PREVIOUS_VERSION && watchFaceSupported && WATCH_PLUGIN_TYPE.equals(pluginType)) {
                            Log.i(TAG, "[Connect Success] packageName : " + packageName + " // pluginType :" + pluginType +
                                    " // connected :" + connected + " // watchFaceSupported :" + watchFaceSupported);

                            connectionState = WATCH_CONNECT_SUCCESS;
                            setWatchPackageName(packageName);
                            connectionLatch.countDown();

                            return;
                        } else {
                            Log.i(TAG, "packageName : " + packageName + " // pluginType :" + pluginType +
                                    " // connected :" + connected);
                        }
                    }

                    // Example: an entry {watch, 2, no marker} followed by {other, 1} gives
                    // WATCH_PREVIOUS_VERSION; an empty array gives WATCH_CONNECT_FAIL.
                    connectionState = isPreviousVersion ? WATCH_PREVIOUS_VERSION : WATCH_CONNECT_FAIL;
                    connectionLatch.countDown();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the context from the first getInstance call is kept, because later calls reuse the
     * existing instance.
     */
    private WatchPluginServiceManager(Context context) {
        this.context = context;
        // A dedicated looper lets replies be delivered even when getWatchConnectionState blocks
        // the main thread.
        HandlerThread callbackThread = new HandlerThread("WatchCallbackHandlerThread");
        callbackThread.start();
        replyMessenger = new Messenger(new CallbackHandler(callbackThread.getLooper()));
    }

    /**
     * Resolves the implicit intent to the first matching service and returns null when no service
     * matches.
     */
    private Intent createExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent,
                PackageManager.ResolveInfoFlags.of(0L));

        // Make sure at least one match was found
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfoList.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * This method uses the Double-checked locking to lazy initialization.
     */
    public static synchronized WatchPluginServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WatchPluginServiceManager.class) {
                if (instance == null) {
                    instance = new WatchPluginServiceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * ServiceConnection callbacks arrive on the main thread; connected is what lets
     * getWatchConnectionState send a request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected");
            connected = true;
            serviceMessenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            connected = false;
        }
    };

    public void bindService() {
        Log.v(TAG, "bindService");
        Intent implicitIntent = new Intent("com.samsung.uhm.action.PLUGIN_INFO_SERVICE");
        Intent explicitIntent = createExplicitIntent(context.getApplicationContext(), implicitIntent);

        if (explicitIntent == null || !context.bindService(explicitIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "fail to bind the service");
        }
        // bound is true whenever an explicit intent was found, even if bindService returned false.
        bound = explicitIntent != null;
    }

    /**
     * synchronized, so only one request and one latch are outstanding at a time.
     */
    public synchronized int getWatchConnectionState() {
        connectionLatch = new CountDownLatch(1);

        Message msg = Message.obtain(null, MSG_WHAT_GETTING_WATCH_PLUGIN_LIST_INFO);
        // The service answers to replyMessenger, which routes the result to CallbackHandler.
        msg.replyTo = replyMessenger;

        try {
            if (connected) {
                serviceMessenger.send(msg);
                Log.d(TAG, "Send MSG_WHAT_GETTING_WATCH_PLUGIN_LIST_INFO message to Service");
            }
            else {
                return WATCH_CONNECT_FAIL;
            }
        } catch (RemoteException e) {
            // After a failed send no reply will come, so failure is reported at once.
            e.printStackTrace();
            return WATCH_CONNECT_FAIL;
        }

        // The count is already zero if the reply arrived before this point, so no wait is needed.
        if (connectionLatch.getCount() != 0) {
            try {
                // On timeout or interrupt, the method returns whatever connectionState held
                // before.
                if (!connectionLatch.await(CONNECTION_CHECKING_LATCH_TIME_OUT, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "isWatchConnected : wait timeout");
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting to check watch connection.");
            }
        }

        return connectionState;
    }

    public void unbindService() {
        // Unbinds whenever a bind was attempted; bound and connected are cleared either way.
        if (bound || connected) {
            try {
                Log.v(TAG, "unbindService");
                // Throws IllegalArgumentException when the connection was never registered, for
                // example after a failed bind; it is logged and ignored.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "service not registered : " + e);
            }
        }
        bound = false;
        connected = false;
    }

    /**
     * Set only on a successful match, so after a failed check it keeps the name from an earlier
     * success, or null.
     */
    public String getWatchPackageName() {
        return watchPackageName;
    }

    private void setWatchPackageName(String watchPackageName) {
        this.watchPackageName = watchPackageName;
    }
}
