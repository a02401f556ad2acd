/*
 * Keeps a registry mapping each node feature group to the implementation version the device
 * reports, and answers class and property lookups against it. The registry starts with three
 * built-in defaults. The first lookup, or an explicit loadNodeFeature call, parses a
 * comma-separated floating-feature string and adds or replaces an entry for each well-formed entry
 * whose names resolve. Every public lookup goes through the single static instance and its entry
 * set, so loading happens on first use and later calls see the same map. Lookups scan entries in
 * enum order and return the first match, or null or false when nothing matches.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeFeatureUtil {
    private static final CLog.Tag TAG = new CLog.Tag("NodeFeatureUtil");

    /**
     * Single shared instance that holds the loaded flag, so every static method below reads the
     * same entries.
     */
    private static final NodeFeatureInfoMap mNodeFeatureInfoMap = new NodeFeatureInfoMap();

    private NodeFeatureUtil() {
    }

    static CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Returns null when find yields no group for the class; otherwise returns that group's dummy
     * class.
     */
    public static Class<?> getDummyNodeClass(Class<?> targetNodeClass) {
        return Optional.ofNullable(NodeFeature.NodeFeatureGroup.find(targetNodeClass))
                .map(group -> group.dummyNodeClass)
                .orElse(null);
    }

    /**
     * Compares the argument with each entry's version target class, not with the group's base
     * class as the two lookups below do.
     */
    public static NodeFeatureInfo getNodeFeatureInfo(Class<?> baseTargetNodeClass) {
        return NodeFeatureInfoMap.entrySetOf(mNodeFeatureInfoMap).stream()
                .map(Map.Entry::getValue)
                .filter(e -> e.nodeFeatureVersion.targetNodeClass.equals(baseTargetNodeClass))
                .findFirst()
                .orElse(null);
    }

    /**
     * Takes the first group whose base class equals the argument and returns the target class of
     * the version registered for it.
     */
    public static Class<?> getTargetNodeClass(Class<?> baseTargetNodeClass) {
        return NodeFeatureInfoMap.entrySetOf(mNodeFeatureInfoMap).stream()
                .filter(e -> e.getKey().baseNodeClass.equals(baseTargetNodeClass))
                .findFirst()
                .map(e -> e.getValue().nodeFeatureVersion.targetNodeClass)
                .orElse(null);
    }

    /**
     * False both when no group has this base class and when the registered version's property list
     * lacks the property.
     */
    public static boolean isSupportProperty(Class<?> baseTargetNodeClass, NodeFeature.Property property) {
        return NodeFeatureInfoMap.entrySetOf(mNodeFeatureInfoMap).stream()
                .filter(e -> e.getKey().baseNodeClass.equals(baseTargetNodeClass))
                .findFirst()
                .map(e -> e.getValue().nodeFeatureVersion.propertyList)
                .map(l -> l.contains(property))
                .orElse(false);
    }

    /**
     * Groups added by the defaults count as supported even when the vendor string never names
     * them.
     */
    public static boolean isSupportNodeFeature(NodeFeature.NodeFeatureGroup nodeFeature) {
        return NodeFeatureInfoMap.containsGroup(mNodeFeatureInfoMap, nodeFeature);
    }

    /**
     * Only the first successful load parses the string; later calls log and return once the flag
     * is set.
     */
    public static void loadNodeFeature() {
        NodeFeatureInfoMap.loadFeatures(mNodeFeatureInfoMap);
    }

    private static class NodeFeatureInfoMap {
        private static final String VENDOR_LIB_INFO_NAME = "SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO";
        private static final String VENDOR_LIB_INFO_SEPARATOR = ",";
        /**
         * For "abc.xyz.v2_1" the backtracking gives libName "abc", libVendor "xyz", libVersionName
         * "v", major 2 and minor 1; without the "_n" suffix minor is absent.
         */
        private static final String VENDOR_LIB_INFO_REGEX = "(?<libName>\\S+)\\.(?<libVendor>\\S+)\\.(?<libVersionName>\\D+)(?<majorVersion>\\d+)(?:_(?<minorVersion>\\d+))?";

        /**
         * EnumMap iterates in the enum's declaration order, which decides which entry findFirst
         * picks in the lookups.
         */
        private final Map<NodeFeature.NodeFeatureGroup, NodeFeatureInfo> nodeFeatureInfoMap;
        /**
         * Volatile so the unlocked fast path in contains and getEntrySet sees a flag set by a load
         * on another thread, along with the entries put before it.
         */
        private volatile boolean isNodeFeatureLoaded;

        private static final String MATCHER_NAME_LIB_NAME = "libName";
        private static final String MATCHER_NAME_LIB_VENDOR = "libVendor";
        private static final String MATCHER_NAME_LIB_VERSION_NAME = "libVersionName";
        private static final String MATCHER_NAME_LIB_MAJOR_VERSION = "majorVersion";
        private static final String MATCHER_NAME_LIB_MINOR_VERSION = "minorVersion";

        private NodeFeatureInfoMap() {
            nodeFeatureInfoMap = new EnumMap<>(NodeFeature.NodeFeatureGroup.class);
            isNodeFeatureLoaded = false;
            // An exception while building a default is only logged, and any defaults after it are
            // left out.
            try {
                nodeFeatureInfoMap.put(NodeFeature.NodeFeatureGroup.JPEG, new NodeFeatureInfo(NodeFeature.NodeFeatureVersion.EXTERNAL_JPEG_SAMSUNG_V1));
                nodeFeatureInfoMap.put(NodeFeature.NodeFeatureGroup.PANORAMA, new NodeFeatureInfo(NodeFeature.NodeFeatureVersion.PANORAMA_SAMSUNG_V1));
                nodeFeatureInfoMap.put(NodeFeature.NodeFeatureGroup.MFRP, new NodeFeatureInfo(NodeFeature.NodeFeatureVersion.MFRP_MPI_V1));
            } catch (final Exception e) {
                CLog.e(getTag(), "fail to map base target node class - %s", e);
            }
        }

        static boolean containsGroup(NodeFeatureInfoMap map, NodeFeature.NodeFeatureGroup nodeFeatureGroup) {
            return map.contains(nodeFeatureGroup);
        }

        static Set<Map.Entry<NodeFeature.NodeFeatureGroup, NodeFeatureInfo>> entrySetOf(NodeFeatureInfoMap map) {
            return map.getEntrySet();
        }

        static void loadFeatures(NodeFeatureInfoMap map) {
            map.loadNodeFeature();
        }

        /**
         * Checks the flag without locking and falls back to a locked load that re-checks the flag
         * itself.
         */
        private boolean contains(NodeFeature.NodeFeatureGroup nodeFeatureGroup) {
            if (isNodeFeatureLoaded) {
                return nodeFeatureInfoMap.containsKey(nodeFeatureGroup);
            }

            synchronized (this) {
                loadNodeFeature();
                return nodeFeatureInfoMap.containsKey(nodeFeatureGroup);
            }
        }

        /**
         * EnumMap.entrySet is a live view of the map, so callers must stream it rather than keep
         * it across a later load.
         */
        private Set<Map.Entry<NodeFeature.NodeFeatureGroup, NodeFeatureInfo>> getEntrySet() {
            if (isNodeFeatureLoaded) {
                return nodeFeatureInfoMap.entrySet();
            }

            synchronized (this) {
                loadNodeFeature();
                return nodeFeatureInfoMap.entrySet();
            }
        }

        /**
         * Synchronized and re-checks the flag, so concurrent first calls parse the string once.
         */
        private synchronized void loadNodeFeature() {
            CLog.i(getTag(), "loadNodeFeature E");

            if (isNodeFeatureLoaded) {
                CLog.w(getTag(), "loadNodeFeature from libInfoArray X : already done");
                return;
            }

            final String libInfoArray = FloatingFeatureUtils.getFeatureString(VENDOR_LIB_INFO_NAME);
            final Pattern pattern = Pattern.compile(VENDOR_LIB_INFO_REGEX);
            Matcher matcher = null;
            // Entries are not trimmed, so a space after a comma makes that entry fail the full
            // match and get skipped.
            for (final String libInfo : libInfoArray.split(VENDOR_LIB_INFO_SEPARATOR)) {
                // One matcher is created and reset for each entry instead of compiling a new one.
                if (matcher == null) {
                    matcher = pattern.matcher(libInfo);
                } else {
                    matcher.reset(libInfo);
                }

                if (!matcher.matches()) {
                    CLog.e(getTag(), "loadNodeFeature - fail to map base target node class - invalid feature: %s", libInfo);
                    continue;
                }

                // The mandatory groups always participated once matches() succeeded, so these
                // requireNonNull checks pass.
                final String libName = Objects.requireNonNull(matcher.group(MATCHER_NAME_LIB_NAME));
                final String libVendor = Objects.requireNonNull(matcher.group(MATCHER_NAME_LIB_VENDOR));
                final String libVersionName = Objects.requireNonNull(matcher.group(MATCHER_NAME_LIB_VERSION_NAME));
                // A number too large for int makes parseInt throw out of this method before the
                // flag is set, so the next lookup parses again.
                final int libMajorVersion = Integer.parseInt(Objects.requireNonNull(matcher.group(MATCHER_NAME_LIB_MAJOR_VERSION)));
                final int libMinorVersion = matcher.group(MATCHER_NAME_LIB_MINOR_VERSION) != null ?
                        Integer.parseInt(Objects.requireNonNull(matcher.group(MATCHER_NAME_LIB_MINOR_VERSION))) : 0;
                final NodeFeature.NodeFeatureGroup nodeFeatureGroup = NodeFeature.NodeFeatureGroup.find(libName);
                // The minor version is dropped from the lookup key, so "abc.xyz.v2_1" and
                // "abc.xyz.v2" resolve to the same version; a fixed locale keeps %d formatting
                // independent of the device.
                final NodeFeature.NodeFeatureVersion nodeFeatureVersion = NodeFeature.NodeFeatureVersion.find(String.format(Locale.UK, "%s.%s.%s%d", libName, libVendor, libVersionName, libMajorVersion));

                // An entry whose group or version is unknown leaves any existing default for that
                // group in place.
                if (nodeFeatureGroup == null || nodeFeatureVersion == null) {
                    CLog.w(getTag(), "loadNodeFeature - invalid node feature name [%s] ", libInfo);
                    continue;
                }

                CLog.i(getTag(), "loadNodeFeature - register node feature info [%s] ", libInfo);
                // Replaces the group's default; a later entry for the same group overwrites an
                // earlier one.
                nodeFeatureInfoMap.put(nodeFeatureGroup, new NodeFeatureInfo(nodeFeatureVersion, libMajorVersion, libMinorVersion));
            }

            // Set even when every entry was rejected, so a bad string is not parsed again.
            isNodeFeatureLoaded = true;
            CLog.i(getTag(), "loadNodeFeature X");
        }
    }

    /**
     * Pairs a resolved version with the numbers parsed from the vendor string; the defaults carry
     * 0 and 0, which a parsed entry can also hold.
     */
    public static class NodeFeatureInfo {
        public final NodeFeature.NodeFeatureVersion nodeFeatureVersion;
        public final int majorVersion;
        public final int minorVersion;

        private NodeFeatureInfo(NodeFeature.NodeFeatureVersion nodeFeatureVersion) {
            this(nodeFeatureVersion, 0, 0);
        }

        private NodeFeatureInfo(NodeFeature.NodeFeatureVersion nodeFeatureVersion, int majorVersion, int minorVersion) {
            this.nodeFeatureVersion = nodeFeatureVersion;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "NodeFeatureInfo{" +
                            "nodeFeatureVersion=%s" +
                            ", majorVersion=%d" +
                            ", minorVersion=%d" +
                            '}',
                    nodeFeatureVersion,
                    majorVersion,
                    minorVersion);
        }
    }
}
