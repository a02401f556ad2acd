// Stand-in for Samsung's trace helper: like the device's, it never throws; nothing reads the traces
// here, so it hands no section on.
package com.sec.android.app;

public class TraceWrapper {
    public static void traceBegin(String sectionName) {
    }

    public static void traceEnd() {
    }

    public static void asyncTraceBegin(String methodName, int cookie) {
    }

    public static void asyncTraceEnd(String methodName, int cookie) {
    }
}
