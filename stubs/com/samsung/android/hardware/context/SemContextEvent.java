// Stand-in for a Samsung sensor-hub context event: the context it is for and, for the
// auto-rotation context, the reported angle.
package com.samsung.android.hardware.context;

public class SemContextEvent {
    public final SemContext semContext;
    private final SemContextAutoRotation autoRotationContext;

    public SemContextEvent(SemContext semContext, SemContextAutoRotation autoRotationContext) {
        this.semContext = semContext;
        this.autoRotationContext = autoRotationContext;
    }

    public SemContextAutoRotation getAutoRotationContext() {
        return autoRotationContext;
    }
}
