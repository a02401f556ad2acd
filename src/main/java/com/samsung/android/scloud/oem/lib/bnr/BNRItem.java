/*
 * Holds one backup-and-restore item with a local id, optional string data, a size and a timestamp.
 * The timestamp is normalised to 13 digits each time it is set, both in the constructors and
 * through the setter.
 */
package com.samsung.android.scloud.oem.lib.bnr;

public class BNRItem {
    private String data;
    private String localId;
    private long size;
    private long timestamp;
    
    public BNRItem(String localId, String data, long timestamp) {
        this.localId = localId;
        this.data = data;
        setTimestamp(timestamp);
    }
    
    public BNRItem(String localId, long timestamp) {
        this.localId = localId;
        setTimestamp(timestamp);
    }
    
    // Pads a timestamp with fewer than 13 digits up to 13 digits (milliseconds)
    public void setTimestamp(long timestamp) {
        String sDate = ""+timestamp;
        // Example: 1500000000 has 10 digits, so len is 3 and the stored value is 1500000000 × 10^3
        // = 1500000000000; values of 13 or more digits are stored unchanged.
        int len = 13 - sDate.length();
        if (len > 0) {
            this.timestamp = (long) (timestamp * Math.pow(10, len));
        } else {
            this.timestamp = timestamp;
        }
    }

    public String getData() {
        return data;
    }

    public String getLocalId() {
        return localId;
    }

    public long getSize() {
        return size;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
