// Stand-in for Samsung's sensor-hub context callback.
package com.samsung.android.hardware.context;

public interface SemContextListener {
    void onSemContextChanged(SemContextEvent event);
}
