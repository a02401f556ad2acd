/*
 * Forwards the system's network-available and network-lost events to two Runnables supplied by the
 * caller, logging each event first.
 */
package com.samsung.android.aremoji.home.provider;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

public class HomeNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final Runnable onAvailableCallback;
    private final Runnable onLostCallback;

    /**
     * Either Runnable may be null; the matching event is then only logged.
     */
    public HomeNetworkCallback(Runnable onAvailableCallback, Runnable onLostCallback) {
        this.onAvailableCallback = onAvailableCallback;
        this.onLostCallback = onLostCallback;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.i("HomeNetworkCallback", "onAvailable");
        if (this.onAvailableCallback != null) {
            this.onAvailableCallback.run();
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.i("HomeNetworkCallback", "onLost");
        if (this.onLostCallback != null) {
            this.onLostCallback.run();
        }
    }
}
