/*
 * Holds one TypeF sync database row for a sticker package: its package name, title, type, cost and
 * cp name, plus a record id derived from the package name, a timestamp and integer deleted and
 * dirty flags. AvatarBroadcastReceiver builds one on install from the sticker center's asset data
 * with deleted 0 and dirty 1. A row can also be rebuilt from a Parcel. Unlike Avatar, it has no
 * version field.
 */
package com.samsung.android.aremoji.cloud.room;

import android.os.Parcel;

import com.samsung.android.scloud.lib.storage.data.Header;

public class TypeF{

    /**
     * Neither constructor sets this, so it stays 0 until setId is called.
     */
    private int avatarId;

    private String cost;

    private String type;

    private String cpName;

    private String title;

    private String packageName;

    private String recordId;

    private long timestamp;

    private int deleted;

    private int dirty;

    /**
     * The parameter order (package name, title, type, cost, cp name) differs from Avatar's
     * constructor; createTypeF passes its arguments in this order.
     */
    public TypeF(String packageName, String title, String type, String cost, String cpName, long timestamp, int deleted, int dirty) {
        this.packageName = packageName;
        // The record id is derived from the package name, so rows for the same package share a
        // record id unless setRecordId replaces it.
        this.recordId = Header.makeRecordId(packageName);
        this.title = title;
        this.type = type;
        this.cost = cost;
        this.cpName = cpName;
        this.timestamp = timestamp;
        this.deleted = deleted;
        this.dirty = dirty;
    }

    /**
     * Reads the values in a fixed order: package name, record id, title, type, cost, cp name,
     * timestamp, deleted, dirty. Any code writing the parcel must use the same order. The id is
     * not read and stays 0.
     */
    protected TypeF(Parcel parcel) {
        packageName = parcel.readString();
        recordId = parcel.readString();
        title = parcel.readString();
        type = parcel.readString();
        cost = parcel.readString();
        cpName = parcel.readString();
        timestamp = parcel.readLong();
        deleted = parcel.readInt();
        dirty = parcel.readInt();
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

    /**
     * Returns avatarId, which holds whatever setId last stored, or 0.
     */
    public int getId() {
        return this.avatarId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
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

    /**
     * Changing the package name does not recompute the record id; call setRecordId separately if
     * both must match.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

}
