/*
 * Answers depth-related capability queries for a logical camera and its physical cameras, reading
 * from the CameraCharacteristics passed to the constructor. Logical-camera lookups are cached in
 * fields on their first call. Queries that name a physical camera ID look that camera up in the
 * map and read its characteristics again on every call. Depth sizes are built by unmarshalling the
 * vendor stream-configuration int array, keeping entries of the requested format, dropping
 * duplicate sizes and sorting what remains.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DepthCapability {
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;
    private final CameraCharacteristics mCameraCharacteristics;

    public DepthCapability(CameraCharacteristics cc, Map<String, CameraCharacteristics> physicalCcMap) {
        mCameraCharacteristics = cc;
        mPhysicalCameraCharacteristicsMap = physicalCcMap;
    }

    /**
     * Cache of sorted depth sizes for the logical camera, keyed by depth format. An empty list is
     * stored too, so a format with no entries, or a camera without the key, is not scanned a
     * second time.
     */
    private final Map<Integer, List<Size>> mSamsungDepthAvailableDepthSizes = new ConcurrentHashMap<>();

    /**
     * Null means not yet read. After the first call it holds the key's value, or FALSE when the
     * key is absent, so the lookup happens once.
     */
    private Boolean mDepthDepthIsExclusive = null;

    public Boolean getDepthDepthIsExclusive() {
        if (mDepthDepthIsExclusive == null) {
            mDepthDepthIsExclusive =
                    Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.DEPTH_DEPTH_IS_EXCLUSIVE))
                            .orElse(Boolean.FALSE);
        }
        return mDepthDepthIsExclusive;
    }

    /**
     * Filled by the no-argument calibration getter. Because null marks "not loaded", a camera
     * without the key is queried again on every call.
     */
    private byte[] mSamsungDepthCalibration = null;

    /**
     * Returns the distinct sizes whose stream config format equals depthFormat, or an empty list
     * when the vendor key is missing. The unmodifiable list is cached, so later callers for the
     * same format share the same instance.
     */
    public List<Size> getSamsungDepthAvailableDepthSizes(int depthFormat) {
        List<Size> outputs = mSamsungDepthAvailableDepthSizes.get(depthFormat);
        if (outputs == null) {
            int[] depthStreamConfigurations = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS);
            if (depthStreamConfigurations != null) {
                List<CamCapabilityContainer.StreamConfig> streamConfigs =
                        CamCapabilityContainer.StreamConfig.unMarshal(depthStreamConfigurations, true);

                // A set drops sizes that appear in more than one matching config before the list
                // is sorted.
                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : streamConfigs) {
                    if (config.getFormat() == depthFormat) {
                        sizeSet.add(config.getSize());
                    }
                }
                outputs = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                outputs = Collections.emptyList();
            }
            mSamsungDepthAvailableDepthSizes.put(depthFormat, outputs);
        }
        return outputs;
    }

    /**
     * Reads calibration bytes for one physical camera without caching. It returns null for a null
     * ID or an ID not in the physical map, and does not fall back to the logical camera.
     */
    public byte[] getSamsungDepthCalibration(String physicalCameraId) {
        if (physicalCameraId == null) {
            return null;
        }
        CameraCharacteristics physicalCC = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        if (physicalCC == null) {
            return null;
        }
        return SemCameraCharacteristics.get(physicalCC, SemCameraCharacteristics.DEPTH_CALIBRATION);
    }

    public byte[] getSamsungDepthCalibration() {
        if (mSamsungDepthCalibration == null) {
            mSamsungDepthCalibration =
                    SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.DEPTH_CALIBRATION);
        }
        return mSamsungDepthCalibration;
    }

    /**
     * Applies the same format filtering as the single-argument overload, but to the named physical
     * camera and without caching. It returns an empty list when the ID is null or not in the map.
     */
    public List<Size> getSamsungDepthAvailableDepthSizes(String physicalCameraId, int depthFormat) {
        CameraCharacteristics physicalCC = physicalCameraId != null ?
                mPhysicalCameraCharacteristicsMap.get(physicalCameraId) : null;
        if (physicalCC == null) {
            return Collections.emptyList();
        }

        List<Size> outputs;
        int[] depthStreamConfigurations = SemCameraCharacteristics.get(physicalCC,
                SemCameraCharacteristics.DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS);
        if (depthStreamConfigurations != null) {
            List<CamCapabilityContainer.StreamConfig> streamConfigs =
                    CamCapabilityContainer.StreamConfig.unMarshal(depthStreamConfigurations, true);
            Set<Size> sizeSet = new HashSet<>();
            for (CamCapabilityContainer.StreamConfig config : streamConfigs) {
                if (config.getFormat() == depthFormat) {
                    sizeSet.add(config.getSize());
                }
            }
            outputs = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
        } else {
            outputs = Collections.emptyList();
        }
        return outputs;
    }
}
