/*
 * Wraps one playback event type in an immutable object that the controller builds anew for each
 * notification it sends its listener.
 */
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

    public SBAnimationEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
