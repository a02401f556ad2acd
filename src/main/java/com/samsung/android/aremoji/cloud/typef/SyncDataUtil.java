/*
 * Turns a TypeF database row and its packaged file into the cloud storage library's RecordDataSet.
 * The Header carries the row's ID, package name, timestamp and a status string taken from its
 * dirty and deleted flags. The Body carries the row's fields as JSON, with the file attached. The
 * is* checks read that status back from a record's header by comparing it with the three
 * constants.
 */
package com.samsung.android.aremoji.cloud.typef;

import com.google.gson.Gson;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.scloud.lib.storage.data.Body;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;
import com.samsung.android.scloud.oem.lib.utils.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataUtil {

    public static final String STATUS_UPLOAD_COMPLETED = "uploadComplete";
    public static final String STATUS_DELETED = "delete";
    public static final String STATUS_NORMAL = "normal";

    /**
     * Copies the row's fields into MetaData; hashing the file reads it, so any IOException from
     * that read reaches the caller.
     */
    private static MetaData toMetaData(TypeF dbObj, File file) throws IOException {
        MetaData metaData = new MetaData();
        metaData.setRecord_id(dbObj.getRecordId()); // Record ID
        metaData.setPackage_name(dbObj.getPackageName()); // Package name
        metaData.setTitle(dbObj.getTitle());
        metaData.setType(dbObj.getType());
        metaData.setCost(dbObj.getCost());
        metaData.setCp_name(dbObj.getCpName());
        metaData.setTimestamp(dbObj.getTimestamp());
        // The apk_file field holds the SHA-256 hash of the file's contents, not its path.
        metaData.setApk_file(HashUtil.getFileSHA256(file));
        metaData.setVersion("");
        return metaData;
    }

    /**
     * One Gson instance is shared by all calls.
     */
    private static final Gson jsonMapper = new Gson();

    /**
     * The body always lists exactly one file: the one that was hashed.
     */
    public static Body convertBodyFromSyncDB(TypeF dbObj, File file)
            throws IOException, JSONException {

        MetaData metaData = toMetaData(dbObj, file);
        // MetaData goes through Gson to a string and is then parsed again, because Body
        // takes a JSONObject.
        JSONObject jsonObject = new JSONObject(jsonMapper.toJson(metaData));
        List<File> files = new ArrayList<>();
        files.add(file);
        return new Body(jsonObject, files);
    }

    public static Header convertHeaderFromSyncDB(TypeF dbObj){
        return new Header(dbObj.getRecordId(),
                          dbObj.getPackageName(),
                          dbObj.getTimestamp(),
                          resolveStatus(dbObj.getDirty(),dbObj.getDeleted()));
    }

    /**
     * Deleted takes priority over dirty, and any nonzero value counts as set: dirty=1, deleted=1
     * gives "delete"; dirty=1, deleted=0 gives "normal"; both 0 gives "uploadComplete".
     */
    private static String resolveStatus(int dirty, int deleted) {
        if(deleted != 0){
            return STATUS_DELETED;
        }else if(dirty != 0){
            return STATUS_NORMAL;
        }else{
            return STATUS_UPLOAD_COMPLETED;
        }
    }

    public static RecordDataSet convertRecordDataSetFromSyncDB(TypeF dbObj, File file)
            throws IOException, JSONException{

        return new RecordDataSet(convertHeaderFromSyncDB(dbObj),  convertBodyFromSyncDB(dbObj, file));

    }

    /**
     * Calling equals on the constant means a null status gives false rather than throwing.
     */
    public static boolean isDeleted(RecordDataSet recordDataSet){
        return STATUS_DELETED.equals(recordDataSet.getHeader().getStatus());
    }
    /**
     * True for status "normal", the same string resolveStatus gives to dirty rows that are not
     * deleted.
     */
    public static boolean isDownloaded(RecordDataSet recordDataSet){
        return STATUS_NORMAL.equals(recordDataSet.getHeader().getStatus());
    }
    public static boolean isUploaded(RecordDataSet recordDataSet){
        return STATUS_UPLOAD_COMPLETED.equals(recordDataSet.getHeader().getStatus());
    }
}
