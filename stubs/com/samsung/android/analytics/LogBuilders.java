// Stand-in for the Samsung Analytics SDK's log builders: each builds the key/value map of one log.
package com.samsung.android.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * build adds a "type" entry and returns a copy, so later setters leave earlier results unchanged;
 * setDimension keeps only the map's toString.
 */
public class LogBuilders {
    public static class EventBuilder {
        private final Map<String, String> log = new HashMap<>();

        public EventBuilder setScreenView(String screenId) {
            log.put("screen", screenId);
            return this;
        }

        public EventBuilder setEventName(String eventId) {
            log.put("event", eventId);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            log.put("value", String.valueOf(value));
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            log.put("dimension", String.valueOf(dimension));
            return this;
        }

        public Map<String, String> build() {
            log.put("type", "event");
            return new HashMap<>(log);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> log = new HashMap<>();

        public ScreenViewBuilder setScreenView(String screenId) {
            log.put("screen", screenId);
            return this;
        }

        public Map<String, String> build() {
            log.put("type", "screen");
            return new HashMap<>(log);
        }
    }
}
