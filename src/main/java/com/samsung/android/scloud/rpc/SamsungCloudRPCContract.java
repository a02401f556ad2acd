package com.samsung.android.scloud.rpc;

/**
 * Precodition values are bit flags: 1, 16, 256, 512 and 4096, which can be combined with OR.
 * NO_SYNC_IN_EDP is 3 << 8 = 768, the same bits as NO_PERSONAL_INFO | NO_PRIVACY_NOTICE. A test
 * for it must check that both bits are set.
 */
public interface SamsungCloudRPCContract {

  public interface InterfaceType {

    /**
     * Public interface
     */

    public static final String PUBLIC = "public";

    /**
     * Private interface
     */

    public static final String PRIVATE = "private";
  }


  /**
   * Tags are matched as exact strings.
   */
  public interface TagId {
    public static final String BACKUP = "backup";
    public static final String SYNC = "sync";
    public static final String LINK = "link";
  }

  /**
   * OFF and ON are 0 and 1. NOT_SUPPORT is -1, so a plain "non-zero means on" check would read it
   * as on.
   */
  public interface Status {
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int NOT_SUPPORT = -1;
  }


  public interface Policy {
    /**
     * Force to sync
     */
    public static final String FORCE_SYNC = "forceSync";

    /**
     * Ignore network setting
     */
    public static final String IGNORE_NETWORK_SETTING = "ignoreNetworkSetting";


  }

  public interface Parameter {
    /**
     * Key for the pre-condition value.
     */
    public static final String PRECONDITION = "precondition";
  }

  public interface State {
    public static final String START = "start";
    public static final String PROGRESS = "progress";
    public static final String COMPLETE = "complete";
    public static final String CANCEL = "cancel";
  }

  /**
   * Pre-condition flags
   */

  public interface Precodition {
    /**
     * There is no pre-condition
     */

    public static final int NO_PRECONDITION = 0;

    /**
     * Need account to use the service
     */
    public static final int NO_ACCOUNT = 1; //that user has no account

    /**
     * Account permission is not granted
     */

    public static final int NO_PERMISSION = 1 << 4; //that permission is not granted required to account

    /**
     * Consent for Use Personal Information is not set
     */

    public static final int NO_PERSONAL_INFO = 1 << 8;

    /**
     * Consent for Privacy Notice is not set
     */

    public static final int NO_PRIVACY_NOTICE = 1 << 9;
    /**
     * Sync is not available in EDP
     */
    public static final int NO_SYNC_IN_EDP = (3 << 8);
    /**
     * No consent to use the network
     */

    public static final int NO_CONSENT_TO_USE_NETWORK = (1 << 12);
  }

  /**
   * Only 0 and 1 are defined.
   */
  public interface NetworkOption {
    /**
     * Mobile or Wi-Fi network usable
     */
    public static final int MOBILE_OR_WIFI = 0;
    /**
     * Only Wi-Fi network usable
     */

    public static final int WIFI_ONLY = 1;
  }

  /**
   * NONE (-1) means unset, which is distinct from OFF (0).
   */
  public interface EdpState {
    /**
     * EDP state is not set.
     */
    public static final int NONE = -1;
    /**
     * EDP is off.
     */
    public static final int OFF = 0;


    /**
     * EDP is on.
     */
    public static final int ON = 1;
  }
  /**
   * Property keys.
   */
  public interface Property {
    /**
     * Application Initialization Completed.
     */
    public static final String APP_INITIALIZATION_COMPLTED = "app_initialization_completed";
  }
}
