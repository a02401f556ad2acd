// Stand-in for the Samsung sensor-hub context a SemContextEvent reports on (its service type).
package com.samsung.android.hardware.context;

public class SemContext {
    private final int type;

    public SemContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
