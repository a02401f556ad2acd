// Stand-in for the Samsung Cloud storage library's record client interface. The library's sync
// adapter drives an implementation through prepare -> getHeader -> getData / setData -> finish.
package com.samsung.android.scloud.lib.storage.api;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;

import java.util.List;
import java.util.Map;

public interface IRecordDataClient {
    Bundle prepare(Context context, String metaVersion);

    List<Header> getHeader(Context context, Bundle option);

    List<RecordDataSet> getData(Context context, List<String> localIds);

    Map<String, String> getDownloadPathMap(Context context, List<RecordDataSet> recordDataSets);

    boolean setData(Context context, List<RecordDataSet> recordDataSets, IRecordDataHelper helper);

    void finish(Context context, String metaVersion, Bundle option);
}
