package com.samsung.android.aremoji.camera.provider;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  The class that queries TableTop mode and performs necessary operations.
 */
class TentStateManager {
    private static final String TAG = "TentStateManager";

    private Class managerClass;
    private Class callbackClass;
    private Object deviceStateManager;
    private Object callbackProxy;

    private Context context;
    private TentStateListener listener = null;
    /**
     * The single worker thread and unbounded queue deliver callbacks one at a time, in order, off
     * the registering thread.
     */
    private Executor executor = new ThreadPoolExecutor(0 /* core pool size */, 1 /* max pool size */, 10 /* time */, TimeUnit.SECONDS /* time unit */, new LinkedBlockingQueue());

    interface TentStateListener {
        /**
         *  Called when the device state changes.
         *
         * @param isTablet : true if the new device state is 1.
         */
        void onTentModeChanged(boolean isTablet);
    }

    public TentStateManager(Context context) {
        this.context = context;
        initializeDeviceStateManager();
    }

    /**
     * Any lookup failure is only logged and leaves these fields null. Later register and
     * unregister calls then fail inside their own try and just log.
     */
    private void initializeDeviceStateManager() {
        Log.d(TAG, "initialize");
        try {
            managerClass = Class.forName("android.hardware.devicestate.DeviceStateManager");
            callbackClass = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
            deviceStateManager = context.getSystemService(managerClass);
            // The proxy implements DeviceStateCallback and sends every call, including Object
            // methods, to TentHandler.
            callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[]{callbackClass}, new TentHandler());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
        }
    }

    class TentHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // onStateChanged carries the new device state as an int. Only state 1 gives isTablet
            // true.
            if ("onStateChanged".equals(method.getName())) {
                Log.d(TAG, "onStateChanged :" + args[0]);
                boolean deviceState = (int) args[0] == 1;
                // unregisterListener clears listener, so a callback arriving after that is
                // dropped.
                if (listener != null) {
                    listener.onTentModeChanged(deviceState);
                }
                return null;
            }
            // Default answers for the remaining proxied methods, chosen by return type
            if (String.class == method.getReturnType()) {
                return this.toString();
            } else if (Integer.class == method.getReturnType()) {
                return 0;
            } else if (int.class == method.getReturnType()) {
                // hashCode returns int, so every such proxy hashes to 0.
                return 0;
            } else if (Boolean.class == method.getReturnType()) {
                return false;
            } else if (boolean.class == method.getReturnType()) {
                // identity comparison with the first argument
                return (proxy == args[0]);
            } else {
                return null;
            }
        }
    }

    /**
     * Register a listener for Table top mode state.
     *
     * @param listener an instance of {@link com.samsung.android.aremoji.camera.provider.TentStateManager.TentStateListener} for observing changes to the Table top mode.
     */
    public void registerListener(TentStateListener listener) {
        Log.v(TAG, "registerTentModeListener :" + callbackProxy);
        try {
            // The listener is set before registering, so a callback delivered at once already
            // reaches it.
            this.listener = listener;
            Method method = managerClass.getMethod("registerCallback", Executor.class, callbackClass);
            method.invoke(deviceStateManager, executor, callbackProxy);
        } catch (Exception e) {
            Log.e(TAG, "registerTentModeListener : " + e + " ," + callbackProxy);
        }
    }

    /**
     * Unregister a listener for Table top mode state.
     */
    public void unregisterListener() {
        try {
            Log.v(TAG, "unregisterTentModeListener : " + callbackProxy);
            // Clearing the listener first stops delivery even if unregisterCallback then throws.
            listener = null;
            Method method = managerClass.getMethod("unregisterCallback", callbackClass);
            method.invoke(deviceStateManager, callbackProxy);
        } catch (Exception e) {
            Log.e(TAG, "unregisterTentModeListener : " + e);
        }
    }
}
