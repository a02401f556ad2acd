// Stand-in for Samsung's event detector (a native library that spots motion events in preview
// frames for slow motion). A device without it finds no events: the list is empty.
package com.samsung.srcb.eventdetector;

public class EventFinder {
    private static final EventResult[] NO_EVENTS = new EventResult[0];

    public void init(int width, int height, int format, int frameRate) {
    }

    public void processFrame(byte[] yuv, int width, int height, int rowStride, int heightSlice,
                             int orientation, long timeStampUs) {
    }

    public EventResult[] getEventList() {
        return NO_EVENTS;
    }

    public void release() {
    }

    public static class EventResult {
        public long startTime;
        public long endTime;
    }
}
