// Stand-in for Samsung's trace helper: hands each section on to android.os.Trace.
package com.sec.android.app;

import android.os.Trace;

public class TraceWrapper {
    private static final int MAX_SECTION_NAME_LENGTH = 127;

    public static void traceBegin(String sectionName) {
        Trace.beginSection(fit(sectionName));
    }

    public static void traceEnd() {
        Trace.endSection();
    }

    public static void asyncTraceBegin(String methodName, int cookie) {
        Trace.beginAsyncSection(fit(methodName), cookie);
    }

    public static void asyncTraceEnd(String methodName, int cookie) {
        Trace.endAsyncSection(fit(methodName), cookie);
    }

    /** android.os.Trace refuses names longer than 127 characters. */
    private static String fit(String name) {
        return name.length() > MAX_SECTION_NAME_LENGTH ? name.substring(0, MAX_SECTION_NAME_LENGTH) : name;
    }
}
