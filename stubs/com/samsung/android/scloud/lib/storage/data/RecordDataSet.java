// Stand-in for the Samsung Cloud storage library's record: a header with its body.
package com.samsung.android.scloud.lib.storage.data;

public class RecordDataSet {
    private final Header header;
    private final Body body;

    public RecordDataSet(Header header, Body body) {
        this.header = header;
        this.body = body;
    }

    public Header getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }
}
