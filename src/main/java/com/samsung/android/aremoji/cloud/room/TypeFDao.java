/*
 * Declares the reads and writes on TypeF rows, keyed mostly by package name.
 * AvatarBroadcastReceiver treats a non-null getTypeFByPackageName result as "row exists". It calls
 * insert on install and passes the event time to setDeleted on uninstall and to setDirty on
 * update.
 */
package com.samsung.android.aremoji.cloud.room;

import java.util.List;

public interface TypeFDao {

    List<TypeF> getAll();

    /**
     * Separate lists of rows flagged deleted and rows flagged dirty.
     */
    List<TypeF> getAllDeleted();

    List<TypeF> getAllDirty();

    TypeF getTypeFByPackageName(String packageName);

    TypeF getTypeFByRecordId(String recordId);

    void insert(TypeF typeF);

    void delete(TypeF typeF);

    void deleteAll();

    void delete(String packageName);

    void clearAllDirty();

    void clearDirty(String packageName);

    /**
     * clearDirty has two overloads, with or without a timestamp.
     */
    void clearDirty(String packageName, long timestamp);

    /**
     * Clears only the deleted flag for the package.
     */
    void clearDeletedFlag(String packageName);

    void setDeleted(String packageName, long timestamp);

    void setDirty(String packageName, long timestamp);

}
