// Stand-in for ARCore's com.google.ar.core.CameraConfigFilter (the ARCore AAR is not served by any
// registry here): the filter a session's supported camera configs are listed with.
package com.google.ar.core;

public class CameraConfigFilter {
    private final Session mSession;

    public CameraConfigFilter(Session session) {
        mSession = session;
    }
}
