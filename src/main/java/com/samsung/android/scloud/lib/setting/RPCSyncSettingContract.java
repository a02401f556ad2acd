/*
 * Shared names for the sync RPC provider: the ContentResolver URI, call method names, Bundle
 * parameter keys, intent actions, network option values, sync states and meta-data keys.
 * RPCSyncSettingPublicContract extends it to swap in a public URI, and the builder and the V2
 * classes hand one of the two URIs to SyncSettingProviderClient.
 */
package com.samsung.android.scloud.lib.setting;

import android.net.Uri;

interface RPCSyncSettingContract {
    public interface Authority {
        public static String Gallery = "media";
    }

    /**
     * Int values for the network option, 0 for mobile data or Wi-Fi and 1 for Wi-Fi only;
     * SamsungCloudRPCSettingV2 and V2Std pass the option through without checking it against
     * these.
     */
    public interface NetworkOption {
        public int MOBILE_OR_WIFI = 0;
        public int WIFI_ONLY = 1;
    }

    public interface Action {
        /**
         * Intent action strings for opening setting screens.
         */
        public static String SHOW_SETTING = "com.samsung.android.scloud.app.activity.LAUNCH_OTHER_PHONE_DATA";
        public static String SHOW_GALLERY_SETTING = "com.samsung.android.scloud.GALLERY_SETTING";
    }

    public interface State {
        public String CANCEL = "cancel";
        public String COMPLETE = "complete";
        public String PROGRESS = "progress";
        public String START = "start";
    }

    public interface Method {
        /**
         * Default provider URI: the public V2 and V2Std constructors always use it, and the
         * builder uses it unless the interface type is exactly "public".
         */
        public static Uri CONTENT_URI = Uri.parse("content://com.samsung.android.scloud.sync.rpc");
        public static String REQUEST_SYNC = "start_sync";
        public static String REQUEST_SYNC_BY_CONTENT_ID = "start_sync_by_content_id";
        public static String REQUEST_FAST_SYNC = "request_fast_sync";
        public static String CANCEL_SYNC = "cancel_sync";
        public static String SHOW_SETTING = "show_setting";
        public static String GET_AUTO_SYNC = "get_auto_sync";
        public static String SET_AUTO_SYNC = "set_auto_sync";
        public static String GET_NETWORK_OPTION = "get_network_option";
        public static String SET_NETWORK_OPTION = "set_network_option";
        public static String IS_SYNC_ACTIVE = "is_sync_active";
        public static String SET_SUPPORTED = "set_supported";
        public static String IS_SUPPORTED = "is_supported";
        public static String GET_PROFILE = "get_profile";
        public static String GET_EDP_STATE = "get_edp_state";
        public static String NOTIFY_EDP_STATE = "notify_edp_state";
        public static String IS_SYNC_IN_EDP_SUPPORTED = "is_sync_in_edp_supported";
        public static String IS_SYNCABLE = "is_syncable";
        public static String IS_PERMISSION_GRANTED = "is_permission_granted";
        public static String GET_DENIED_PERMISSIONS = "get_denied_permissions";
        public static String GET_LAST_SUCCESS_TIME = "get_last_success_time";
    }

    /**
     * Keys of the extras and result Bundles exchanged through the call methods above.
     */
    public interface Parameter {
        public static String AUTHORITY = "authority";
        public static String LIBRARY_VERSION = "library_version";
        public static String PRECONDITION = "precondition";

        public static String CLOUD_NAME = "cloud_name";
        public static String SERVICE_NAME = "service_name";

        public static String CALLBACK_URI = "callback_uri";
        public static String DENIED_PERMISSIONS = "denied_permissions";
        public static String SUPPORTED = "supported";
        public static String IS_SYNCABLE = "is_syncable";
        public static String IS_PERMISSION_GRANTED = "is_permission_granted";

        public static String CONTENT_IDS = "content_ids";
        public static String CONTENT_ID = "content_id";

        // publish status
        public static String STATUS_ID = "status_id";

        public static String NETWORK_OPTION = "network_option";
        public static String AUTO_SYNC = "auto_sync";
        public static String IS_SYNC_ACTIVE = "is_sync_active";
        public static String EDP_STATE = "edp_state";
        public static String LAST_SUCCESS_TIME = "last_success_time";

        public static String PROFILE = "profile";

        public static String FORCE_SYNC = "force_sync";
    }

    public interface Version {
        public static long EDP_SUPPORTED_VERSION = 20170L;
    }

    public interface MetaData {
        /**
         * Meta-data key strings; the SETTING_LIB_PROVIDER value is the same literal that
         * SamsungCloudRPCSettingV2 passes as the account name to addSyncStatusObserver.
         */
        public String SETTING_LIB_PROVIDER = "scloud_setting_lib_provider_authority";
        public String SETTING_STANDALONE_PROVIDER = "scloud_setting_standalone_provider_authority";
    }
}
