// Stand-in for the Samsung Cloud storage library's record header: server record id, the client's
// local id, the record's timestamp and its status ("normal", "delete", "uploadComplete").
package com.samsung.android.scloud.lib.storage.data;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Header {
    private final String recordId;
    private final String localId;
    private final long timeStamp;
    private final String status;

    public Header(String recordId, String localId, long timeStamp, String status) {
        this.recordId = recordId;
        this.localId = localId;
        this.timeStamp = timeStamp;
        this.status = status;
    }

    /** The same key always gives the same record id, so a package keeps its record across devices. */
    public static String makeRecordId(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getRecordId() {
        return recordId;
    }

    public String getLocalId() {
        return localId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getStatus() {
        return status;
    }
}
