/*
 * Holds one avatar table row: an avatar package's cost, type, cp name, title and version, plus
 * sync bookkeeping. That bookkeeping is a record id derived from the package name, a timestamp and
 * integer deleted and dirty flags. A newly constructed row starts not deleted (0) and dirty (1).
 * Its id stays 0 until setId is called; with the auto-increment key, Room treats 0 as unset on
 * insert.
 */
package com.samsung.android.aremoji.cloud.room;

import android.util.Log;

import com.samsung.android.scloud.lib.storage.data.Header;

public class Avatar {

    /**
     * Maps to the table's auto-increment key; no constructor sets it.
     */
    private int avatarId;

    private String cost;

    private String type;

    private String cpName;

    private String title;

    private String packageName;

    private String version;

    private String recordId;

    private long timestamp;

    /**
     * Used as flags holding 0 or 1; the constructor sets deleted to 0 and dirty to 1.
     */
    private int deleted;

    private int dirty;

    public Avatar(String cost, String type, String cpName, String title, String packageName, long timestamp, String version) {
        this.cost = cost;
        this.type = type;
        this.cpName = cpName;
        this.title = title;
        this.packageName = packageName;
        this.version = version;
        // The record id is derived from the package name, so two Avatars built for the same
        // package get the same record id unless setRecordId overrides it.
        this.recordId = Header.makeRecordId(packageName);
        // Logs on every construction, including each row built for a query result.
        Log.i("Avatar", "(recordId : " + this.recordId + ", packageName : " + packageName);
        this.timestamp = timestamp;
        this.deleted = 0;
        this.dirty = 1;
    }

    public String getCost() {
        return cost;
    }

    public String getCpName() {
        return cpName;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getDirty() {
        return dirty;
    }

    public int getId() {
        return this.avatarId;
    }

    /**
     * No setter exists for packageName, so it can only come from the constructor.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getRecordId() {
        return recordId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }


    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public void setId(int id) {
        this.avatarId = id;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
