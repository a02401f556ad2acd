package com.samsung.android.aremoji.cloud.sync.completed;

/** The class is file object of /assets/sync_completed.
 */
public class SyncCompleted {

    /**
     * Timestamp of the sticker data.
     */
    public Long timeStamp;

    /**
     * Holds the JSON content of assets/sync_completed. timeStamp is a boxed Long and may be null;
     * callers that unbox it then get a NullPointerException.
     */
    public SyncCompleted(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
