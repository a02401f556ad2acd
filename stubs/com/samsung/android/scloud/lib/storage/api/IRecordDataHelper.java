// Stand-in for the Samsung Cloud storage library's helper handed to setData: it fetches the file
// of a server record (identified by record id and content hash) to a local path.
package com.samsung.android.scloud.lib.storage.api;

import java.io.File;

public interface IRecordDataHelper {
    File downloadFile(String recordId, String hash, String path);
}
