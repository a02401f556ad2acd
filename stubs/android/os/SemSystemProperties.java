// Stand-in for Samsung's system-properties accessor. It reads the AOSP system properties, so a
// property the device does not set returns the given default ("" without one).
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    /** The CSC country code; a device without CSC has none, so it reads "". */
    public static String getCountryCode() {
        return SystemProperties.get("ro.csc.country_code");
    }
}
