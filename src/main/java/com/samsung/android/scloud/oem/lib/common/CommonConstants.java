/*
 * Collects fixed string and integer constants, grouped in nested interfaces as prefixes, modes,
 * file kinds, backup method names, operation codes, sync method names, statuses and keys.
 * Interface fields are implicitly public, static and final, so each one is read as
 * CommonConstants.GROUP.NAME without an instance. The class holds no state or behaviour, and
 * changing a value changes the literal seen by every user of that constant.
 */
package com.samsung.android.scloud.oem.lib.common;

public class CommonConstants {
    /**
     * These top-level fields and the nested ones are compile-time constants, so Java copies their
     * values into referencing classes when those are compiled, and a changed value reaches them
     * only after they are recompiled.
     */
    public static final String SYNC_LIB_PROVIDER_AUTHORITY = "scloud_lib_provider_authority";
    public static final String COMMAND = "command";
    public static final String TYPE = "type";

    public static final String SYNC_SUPPORT_AUTHORITY = "scloud_support_authority";
    public static final String BACKUP_CONTENT_URI = "backup_content_uri";
    public static final String BACKUP_VERSION = "backup_version";
    public static final String BACKUP_NAME = "backup_name";

    /**
     * Each prefix ends in an underscore, so concatenating it with a name gives one token, for
     * example "sync_" + "x" = "sync_x".
     */
    public interface PREFIX {
        String SYNC_ = "sync_";
        String FILE_ = "file_";
        String RECORD_ = "record_";
        String MULTI_ = "multi_";
    }

    /**
     * BACKUP and RESTORE here hold the same strings as BACKUP_METHOD.BACKUP and
     * BACKUP_METHOD.RESTORE, so comparing a plain "backup" or "restore" cannot tell which group it
     * came from.
     */
    public interface MODE {
        String BACKUP = "backup";
        String RESTORE = "restore";
        String SYNC = "sync";
    }

    /**
     * These lowercase values differ from BACKUP_METHOD.RESTORE_ITEM and RESTORE_FILE, which are
     * the camelCase "restoreItem" and "restoreFile".
     */
    public interface FILE {
        String RESTOREITEM = "restoreitem";
        String RESTOREFILE = "restorefile";
    }

    /**
     * Values mix camelCase, such as "backupPrepare", with the snake_case "get_status". String
     * comparison is case-sensitive, so each value must be matched exactly.
     */
    public interface BACKUP_METHOD {
        String GET_STATUS = "get_status";

        String BACKUP_PREPARE = "backupPrepare";
        String BACKUP_COMPLETE = "backupComplete";
        String BACKUP = "backup";

        String RESTORE_PREPARE = "restorePrepare";
        String RESTORE_COMPLETE = "restoreComplete";
        String RESTORE = "restore";

        String RESTORE_FILE = "restoreFile";
        String COMPLETE_FILE = "completeFile";

        String RESTORE_ITEM = "restoreItem";
        String BACKUP_ITEM = "backupItem";

        String DOWNLOAD_COMPLETE = "downloadComplete";
        String GET_FILE_PATH = "getFilePath";
        String GET_FILE_META = "getFileMeta";

        String GET_RECORD = "getRecord";
        String PUT_RECORD = "putRecord";

        String GET_FILE_LIST = "getFileList";
        String GET_LARGE_FILE_LIST = "getLargeFileList";
        String GET_KEY_AND_DATE = "getKeyAndDate";

        String GET_REUSE_ITEMS = "getReuseItems";
        String GET_REUSE_FILES = "getReuseFiles";
        String GET_LARGE_HASH_LIST = "getLargeHashList";
             
        String GET_CLIENT_INFO = "getClientInfo";
        String GET_ITEM_KEY = "getItemKey";
        
        /**
         * Deprecated names still compile when referenced, but each use produces a deprecation
         * warning.
         */
        @Deprecated
        String CLEAR_REUSE_FILE_DB = "clearReuseFileDB";
        @Deprecated
        String CHECK_AND_UPDATE_REUSE_DB = "checkAndUpdateReuseDB";
        String DELETE_RESTORE_FILE = "deleteRestoreFile";
        String TRANSACTION_BEGIN = "transactionBegin";
        String TRANSACTION_END = "transactionEnd";

        String REQUEST_CANCEL = "requestCancel";
    }

    /**
     * AVAILABLE is zero, and both failure codes are positive (324 and 326), so within this set any
     * nonzero code is one of the named failures.
     */
    public interface OperationCode {
        int AVAILABLE = 0;
        int FAIL_OCCUPIED_BY_OTHER_SERVICE = 324;
        int FAIL_OEM_NO_PERMISSION = 326;
    }

    /**
     * Some names repeat across groups with different strings: SYNC_METHOD.IS_COLD_STARTABLE is
     * "isColdStartable" while KEY.IS_COLD_STARTABLE is "is_cold_startable". SYNC_METHOD.COMPLETE
     * and KEY.COMPLETE are both "complete", so the group qualifier is what distinguishes them.
     */
    public interface SYNC_METHOD {
        String PREPARE = "prepare";
        String IS_COLD_STARTABLE = "isColdStartable";
        String IS_SYNCABLE = "isSyncable";
        String DOWNLOAD = "download";
        String UPLOAD = "upload";
        String FILE_WRITE_DONE = "fileWriteDone";
        String COMPLETE = "complete";
        String DELETE_ITEM = "deleteItem";
        String READY = "ready";
        String LAST_SYNC_TIME = "lastSyncTime";
        String GET_ATTACHMENT_INFO = "getAttachmentInfo";
        String GET_LOCAL_INFO = "getLocalInfo";
        String GET_LOCAL_FILES = "getLocalFiles";
    }
    
    /**
     * STATUS.DELETE is "delete", unlike KEY.DELETED, which is "deleted".
     */
    public interface STATUS {
        String NORMAL = "normal";
        String DELETE = "delete";
        String UPLOAD_COMPLETE = "uploadComplete";
    }

    /**
     * Most key values are the lowercase form of the field name. INDEX maps to "cid_table_index"
     * and IDLIST_PFD to "idlist_file", while NEXTKEY, SOURCEKEY and STARTKEY use camelCase, so
     * trace a key by its value rather than its field name.
     */
    public interface KEY {
        String RESULT = "result";
        String RCODE = "rcode";
        String RECORD_ID = "record_id";
        String ID = "id";

        String TOTAL = "total";
        String TRANSFERRED = "transferred";
        String INDEX = "cid_table_index";
        String IS_CONTINUE = "is_continue";
        String OFFSET = "offset";
        String MAX_COUNT = "max_count";

        String META_PFD = "meta_pfd";
        String IDLIST_PFD = "idlist_file";
        String PFD = "pfd";
        String START = "start";
        String SIZE = "size";
        String FILE_LIST = "file_list";

        String STATUS = "status";

        String MAX_SIZE = "max_size";

        String NEXTKEY = "nextKey";
        String KEY = "key";
        String SOURCEKEY = "sourceKey";
        String STARTKEY = "startKey";

        String VALUE = "value";
        String LABEL = "label";
        String NAME = "name";
        String DESCRIPTION = "description";
        String PATH = "path";
        String REAL_PATH = "real_path";
        String CHECKSUM = "checksum";
        String DELETED = "deleted";
        String RECORD_PFD = "record_pfd";
        String RECORD = "record";
        String OBSERVING_URI = "observing_uri";
        String SERVER_ID = "server_id";

        String HASH = "hash";

        String IS_COLD_STARTABLE = "is_cold_startable";
        String IS_SYNCABLE = "is_syncable";

        String IS_FAILED = "is_failed";
        String IS_SUCCESS = "is_success";
        String COMPLETE = "complete";
        String RECORDS = "records";
        String SYNC_KEY = "sync_key";
        String INSERTED_ID_LIST = "inserted_id_list";

        String LOCAL_ID = "local_id";
        String TAG = "tag";

        String REASON_CODE = "reason_code";

        String EXCEPTION = "exception";
        String LAST_SYNC_TIME = "last_sync_time";

        String SUPPORT_BACKUP = "support_backup";
        String CONTENT_SYNC_FILE = "content_sync_file";
        String MODIFIED_TIME_NAME = "modified_time_name";

        String TABLE_NAME = "table_name";

        /**
         * "is_cold_start" is a prefix of "is_cold_startable", so a prefix match on the first would
         * also match the second.
         */
        String IS_COLD_START = "is_cold_start";
        String NEED_RECOVER = "need_recover";
        String FILES = "files";
        String MESSENGER = "messenger";
        String DATA_VERSION = "data_version";
        String IS_FIRST_BACKUP = "is_first_backup";
        String IS_ENABLE_BACKUP = "is_enable_backup";
        String PATH_LIST = "path_list";
        String TIMESTAMP = "timestamp";
        String TIMESTAMP_LIST = "timestamp_list";
        String DOWNLOAD_FILE_LIST = "download_file_list";
        String DELETED_FILE_LIST = "deleted_file_list";
        String ERROR_CODE = "error_code";
        String ERROR_MSG = "error_msg";
        String EXTERNAL = "external";
        String DOWNLOAD_FILE_PATH = "download_file_path";
        String DOWNLOAD_PATH_MAP_PFD = "download_path_map_pfd";
        String UPLOAD_FILE_PATH = "upload_file_path";
        String UPLOAD_FILE_LIST = "upload_file_list";
        String UPLOAD_KEY_LIST_PFD = "upload_key_list_pfd";
        String TO_UPLOAD_LIST = "to_upload_list";
        String FILE_DESCRIPTOR = "file_descriptor";
        String ACCOUNT_NAME = "account_name";
        String ACCOUNT_TYPE = "account_type";
    }
}
