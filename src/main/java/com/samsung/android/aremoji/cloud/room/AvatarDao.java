/*
 * Declares the reads and writes on Avatar rows, obtained through AppDatabase.avatarDao(). It
 * offers lookups by package name, record id or a list of ids, inserts, updates and deletes, and
 * per-row and bulk changes to the dirty, deleted and timestamp values. The sign-out receiver uses
 * deleteAll to empty the table.
 */
package com.samsung.android.aremoji.cloud.room;

import java.util.List;

public interface AvatarDao {

    List<Avatar> getAll();

    List<Avatar> getAllForSync();

    List<Avatar> getAllFromId(List<Integer> avatarIds);

    List<Avatar> getAllFromRecordId(String recordId);

    Avatar getAvatarByPackageName(String packageName);

    Avatar getAvatarByRecordId(String recordId);

    void insert(Avatar avatar);

    void delete(Avatar avatar);

    void deleteAll();

    /**
     * This delete takes a record id, whereas setDeleted and setDirty take a package name.
     */
    void delete(String recordId);

    void update(Avatar avatar);

    /**
     * Updates the row for a package name with a new version, time and dirty value in one call.
     */
    void update(String packageName, String version, long time, int dirty);

    void updateFromServer(String cost, String type, String cpName, String title, String packageName, long time, String version, String recordId);

    void clearAllDirty();

    /**
     * clearDirty has three overloads, keyed by row id, by row id with a timestamp, or by package
     * name.
     */
    void clearDirty(int id);

    void clearDirty(int id, long timestamp);

    void clearDirty(String packageName);

    void updateAllDirty();

    void setDeleted(String packageName, long timestamp);

    boolean isAvatarExist(String packageName);

    void setDirty(String packageName, long timestamp);

    int getDataCount();

}
