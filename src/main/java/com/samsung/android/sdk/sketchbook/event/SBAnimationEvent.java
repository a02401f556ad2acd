package com.samsung.android.sdk.sketchbook.event;

/**
 * A change in an avatar's clip playback.
 */
public class SBAnimationEvent {
    public enum EventType {
        STARTED,
        STOPPED,
        PAUSED,
        RESUMED,
        PLAYBACK_COMPLETED
    }

    private final EventType eventType;
    private final String clipName;

    public SBAnimationEvent(EventType eventType, String clipName) {
        this.eventType = eventType;
        this.clipName = clipName;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getClipName() {
        return clipName;
    }
}
