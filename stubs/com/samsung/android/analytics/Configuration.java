// Stand-in for the Samsung Analytics SDK's configuration: tracking id and logging version.
package com.samsung.android.analytics;

public class Configuration {
    private String trackingId;
    private String version;

    public Configuration setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        this.version = version;
        return this;
    }

    /** Ends the chain of settings. */
    public Configuration build() {
        return this;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getVersion() {
        return version;
    }
}
