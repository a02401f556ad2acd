// Stand-in for androidx.window's WindowInfoTracker. The platform here reports no folding
// features, so a window's layout info holds no display features.
package androidx.window.layout;

import android.app.Activity;

import java.util.ArrayList;

public final class WindowInfoTracker {
    private WindowInfoTracker() {
    }

    public static WindowInfoTracker getOrCreate(Activity activity) {
        return new WindowInfoTracker();
    }

    public WindowLayoutInfo currentWindowLayoutInfo(Activity activity) {
        return new WindowLayoutInfo(new ArrayList<>());
    }
}
