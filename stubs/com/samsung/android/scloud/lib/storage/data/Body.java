// Stand-in for the Samsung Cloud storage library's record body: the record's JSON item data and
// the files uploaded with it.
package com.samsung.android.scloud.lib.storage.data;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class Body {
    private final JSONObject itemData;
    private final List<File> fileList;

    public Body(JSONObject itemData, List<File> fileList) {
        this.itemData = itemData;
        this.fileList = fileList;
    }

    public JSONObject getItemData() {
        return itemData;
    }

    public List<File> getFileList() {
        return fileList;
    }
}
