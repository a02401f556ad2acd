/*
 * Process-wide boolean properties broadcast through one PropertyChangeSupport. firePropertyChange
 * publishes a key and value, and the key app_initialization_completed also sets initCompleted;
 * awaitInitialization blocks its caller until that key is fired or initTimeoutMillis passes.
 */
package com.samsung.android.scloud.lib.setting;

import android.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SamsungCloudRPCProperty {
    static volatile boolean initCompleted;
    static Object lock;
    static PropertyChangeSupport changeSupport;
    /**
     * Upper bound for each wait in awaitInitialization, in milliseconds.
     */
    static long initTimeoutMillis = 3000;

    static {
        lock = new Object();
        changeSupport = new PropertyChangeSupport(lock);
    }

    static void awaitInitialization() {
        if (!initCompleted) {
            final CountDownLatch latch = new CountDownLatch(1);
            final PropertyChangeListener initCompletedListner = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    Log.d("SamsungCloudRPCProperty", "initCompletedListner: notified");
                    changeSupport.removePropertyChangeListener("app_initialization_completed", this);
                    latch.countDown();
                }
            };

            try {
                // firePropertyChange is static synchronized and holds this same lock, so a fire
                // lands either before the recheck, which counts down at once, or after
                // registration, which reaches the listener.
                synchronized (SamsungCloudRPCProperty.class) {
                    changeSupport.addPropertyChangeListener("app_initialization_completed", initCompletedListner);
                    if (initCompleted) {
                        latch.countDown();
                    }
                }
                // The await result is ignored, so a timeout continues as if initialization had
                // finished.
                latch.await(initTimeoutMillis, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                Log.e("SamsungCloudRPCProperty", ex.getMessage());
            } finally {
                changeSupport.removePropertyChangeListener("app_initialization_completed", initCompletedListner);
                // Set whether the wait was notified, timed out or interrupted, so later callers
                // return immediately.
                initCompleted = true;
            }
        }
    }

    public static synchronized void firePropertyChange(final String key, final boolean value) {
        if ("app_initialization_completed".equals(key)) {
            initCompleted = value;
        }

        changeSupport.firePropertyChange(key, null, value);
    }
}
