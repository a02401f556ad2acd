// Stand-in for androidx.window's Java callback adapter: delivers a window's layout info to a
// listener on the given executor when the listener is added; a removed listener gets no more.
package androidx.window.java.layout;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class WindowInfoTrackerCallbackAdapter {
    private final WindowInfoTracker tracker;
    private final Set<Consumer<WindowLayoutInfo>> listeners = new HashSet<>();

    public WindowInfoTrackerCallbackAdapter(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    public void addWindowLayoutInfoListener(Activity activity, Executor executor, Consumer<WindowLayoutInfo> consumer) {
        synchronized (listeners) {
            listeners.add(consumer);
        }
        WindowLayoutInfo info = tracker.currentWindowLayoutInfo(activity);
        executor.execute(() -> {
            synchronized (listeners) {
                if (!listeners.contains(consumer)) {
                    return;
                }
            }
            consumer.accept(info);
        });
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        synchronized (listeners) {
            listeners.remove(consumer);
        }
    }
}
