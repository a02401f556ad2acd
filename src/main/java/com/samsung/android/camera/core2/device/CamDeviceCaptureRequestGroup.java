/*
 * Turns request targets, each carrying a device, a builder map, a usage rank, one output surface
 * and a request count, into a list of CaptureRequests. A Policy makes one slot per request up to
 * the largest count and places each target's surface in some slots, either spread out or packed at
 * the front. Each slot builds one request from its highest-usage target's map, picking a builder
 * by its surfaces' physical camera ids. Surfaces are attached only for the build and the build
 * number is stamped. High-speed lists toggle a builder flag through a method looked up by
 * reflection at class load.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Pair;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * it manage the capture request group
 */
class CamDeviceCaptureRequestGroup {

    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceCaptureRequestGroup");
    /**
     * Stays null if the lookup fails; a high-speed build then gets a NullPointerException from
     * invoke, which the catch-all in buildCaptureRequest turns into an InvalidOperationException.
     */
    private static Method METHOD_SET_PART_OF_CHS_REQUEST_LIST;

    static {
        try {
            METHOD_SET_PART_OF_CHS_REQUEST_LIST = CaptureRequest.Builder.class
                    .getDeclaredMethod("setPartOfCHSRequestList", boolean.class);
            // Lets invoke reach the method whatever its access modifier.
            METHOD_SET_PART_OF_CHS_REQUEST_LIST.setAccessible(true);
        } catch (NoSuchMethodException e) {
            CLog.e(TAG, "METHOD invoke is failed : " + e);
        }
    }

    /**
     * Parallel lists: request i was built from slot i, and each list has one entry per request of
     * the largest target count.
     */
    private final List<CaptureRequest> mCaptureRequestList;
    private final List<CaptureRequestBuilder> mCaptureRequestBuilderList;

    private CamDeviceCaptureRequestGroup(
            List<CaptureRequest> captureRequestList,
            List<CaptureRequestBuilder> captureRequestBuilderList) {
        mCaptureRequestList = captureRequestList;
        mCaptureRequestBuilderList = captureRequestBuilderList;
    }

    /**
     * define create policy of the {@link CamDeviceCaptureRequestGroup}.
     */
    public enum Policy {
        DISPERSION() {
            @Override
            public int getSkipCount(int maxRequestCount, int requestCount) {
                // Integer division sets the step. With 4 slots and a count of 2 the step is 2,
                // giving slots 0 and 2. With 5 slots and a count of 2 it is still 2, so slot 4
                // gets nothing from this target.
                return maxRequestCount / requestCount;
            }
        },
        CONCENTRATION() {
            @Override
            public int getSkipCount(int maxRequestCount, int requestCount) {
                // Step 1 packs the target into slots 0 to count-1; with 4 slots and a count of 2
                // it uses slots 0 and 1.
                return 1;
            }
        }
        ;

        public abstract int getSkipCount(int maxRequestCount, int requestCount);

        public CamDeviceCaptureRequestGroup createCaptureRequestGroup(
                List<CaptureRequestTarget> requestTargetList, long buildNumber, boolean highSpeed)
                throws InvalidOperationException {
            // An empty list fails here and a null element fails below with
            // IllegalArgumentException. When every count is zero or negative, the maximum stays 0
            // and the group ends up with no requests.
            ConditionChecker.checkNotEmpty(requestTargetList, "requestTargetList");
            // get the max requestCount
            int maxRequestCount = 0;
            for (CaptureRequestTarget requestTarget : requestTargetList) {
                if (requestTarget != null) {
                    maxRequestCount = Math.max(maxRequestCount,
                            CaptureRequestTarget.getRequestCount(requestTarget));
                } else {
                    throw new IllegalArgumentException("createCaptureRequestGroup fail - "
                            + "requestTarget in requestTargetList is null");
                }
            }

            // create CaptureRequestBuilder list
            List<CaptureRequestBuilder> captureRequestBuilderList = new ArrayList<>(maxRequestCount);
            // Slot index equals request index, so the built list keeps this order.
            for (int index = 0; index < maxRequestCount; index++) {
                captureRequestBuilderList.add(new CaptureRequestBuilder(index));
            }

            // distribute request targets to the builders
            for (CaptureRequestTarget requestTarget : requestTargetList) {
                // Targets with a count of zero or less are skipped, which also keeps DISPERSION
                // from dividing by zero.
                if (CaptureRequestTarget.getRequestCount(requestTarget) > 0) {
                    int skipCount = this.getSkipCount(maxRequestCount,
                            CaptureRequestTarget.getRequestCount(requestTarget));
                    // The last index visited is (count-1)*step, below count*step, which never
                    // exceeds the slot count, so get(index) stays in range. With a count of 3 and
                    // step 1 the slots are 0, 1 and 2.
                    for (int index = 0; index < CaptureRequestTarget.getRequestCount(requestTarget)
                            * skipCount; index += skipCount) {
                        CaptureRequestBuilder.addRequestTarget(
                                captureRequestBuilderList.get(index), requestTarget);
                    }
                }
            }

            // build request
            List<CaptureRequest> captureRequestList = new ArrayList<>();
            // Every slot holds at least one target: the target with the largest count gets step 1
            // under either policy and so fills all slots.
            for (CaptureRequestBuilder captureRequestBuilder : captureRequestBuilderList) {
                captureRequestList.add(CaptureRequestBuilder.buildCaptureRequestFrom(
                        captureRequestBuilder, buildNumber, highSpeed));
            }
            return new CamDeviceCaptureRequestGroup(captureRequestList, captureRequestBuilderList);
        }
    }

    @Override
    public String toString() {
        StringBuilder logBuilder = new StringBuilder("CamDeviceCaptureRequestGroup - ");

        if (mCaptureRequestBuilderList.isEmpty()) {
            logBuilder.append("empty");
        } else {
            for (CaptureRequestBuilder captureRequestBuilder : mCaptureRequestBuilderList) {
                logBuilder.append(String.format(Locale.UK, "[%s] ", captureRequestBuilder));
            }
            // Removes the space left after the last entry.
            logBuilder.delete(logBuilder.length() - 1, logBuilder.length());
        }

        return logBuilder.toString();
    }

    //Reflection
    static Method getSetPartOfChsRequestListMethod() {
        // Null when the lookup in the static block failed.
        return METHOD_SET_PART_OF_CHS_REQUEST_LIST;
    }

    //Getter
    List<CaptureRequest> getCaptureRequestList() {
        return mCaptureRequestList;
    }

    /**
     * Container class for the {@link CamDevice}, the {@link Map} of builder keys to
     * {@link CaptureRequest.Builder CaptureRequest.Builder}, the usage, the target {@link Surface}
     * and the {@link CaptureRequest} request count.
     */
    static class CaptureRequestTarget {
        private final CamDevice mCamDevice;
        /**
         * Searched with a pair of device id and physical id set; the set is null when none of a
         * slot's surfaces has a physical id.
         */
        private final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mBuilderMap;
        /**
         * Compared in putRequestTarget: in a shared slot, the target with the higher usage
         * supplies the builder map.
         */
        private final int mUsage;
        private final Surface mTarget;
        /**
         * Number of slots this target's surface is placed in; zero or less means none.
         */
        private final int mRequestCount;

        /**
         * Create a new CaptureRequestTarget with device, builder map, usage, target and request count.
         */
        CaptureRequestTarget(CamDevice camDevice,
                Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap,
                int usage, Surface target, int requestCount) {
            mCamDevice = camDevice;
            mBuilderMap = builderMap;
            mUsage = usage;
            mTarget = target;
            mRequestCount = requestCount;
        }

        //Getter
        static Map<Pair<String, Set<String>>, CaptureRequest.Builder> getBuilderMap(
                CaptureRequestTarget captureRequestTarget) {
            return captureRequestTarget.mBuilderMap;
        }

        static CamDevice getCamDevice(CaptureRequestTarget captureRequestTarget) {
            return captureRequestTarget.mCamDevice;
        }

        static int getRequestCount(CaptureRequestTarget captureRequestTarget) {
            return captureRequestTarget.mRequestCount;
        }

        static Surface getTarget(CaptureRequestTarget captureRequestTarget) {
            return captureRequestTarget.mTarget;
        }

        static int getUsage(CaptureRequestTarget captureRequestTarget) {
            return captureRequestTarget.mUsage;
        }
    }

    /**
     * Container class for the builder usage, the {@link Map} of builder keys
     * to {@link CaptureRequest.Builder CaptureRequest.Builder},
     * the {@link CaptureRequest} index and the {@link CaptureRequest} {@link Surface} targets.
     */
    static class CaptureRequestBuilder {

        private final int mIndex;
        /**
         * A HashSet, so the same surface placed twice in one slot is attached once.
         */
        private final Set<Surface> mTargetSet;
        private int mBuilderUsage;
        /**
         * Null until the first target arrives; after that it is replaced only by a target with
         * strictly higher usage.
         */
        private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mBuilderMap;
        private CamDevice mCamDevice;

        /**
         * Create a new CaptureRequestBuilder with the given index.
         */
        private CaptureRequestBuilder(int index) {
            mTargetSet = new HashSet<>();
            mIndex = index;
            mBuilderUsage = 0;
        }

        /**
         * Build a CaptureRequest from the builder map and the target surfaces.
         */
        private CaptureRequest buildCaptureRequest(long buildNumber, boolean highSpeed)
                throws InvalidOperationException{
            if (mBuilderMap == null) {
                throw new InvalidOperationException(String.format(Locale.UK, "buildCaptureRequest "
                                + "fail - index %d, builderMap(usage %d) is null",
                        mIndex, mBuilderUsage));
            }

            if (mTargetSet.isEmpty()) {
                throw new InvalidOperationException(String.format(Locale.UK, "buildCaptureRequest "
                        + "fail - index %d, targetSet is empty", mIndex));
            }

            // get physical camera id
            List<Pair<OutputConfiguration, String>> configurationList
                    = mCamDevice.getOutputConfigurationList();
            // Collects the distinct physical ids of the slot's surfaces, ordered by
            // StringUtils.NumComparator; surfaces without a physical id add nothing.
            Set<String> physicalIdSet = new TreeSet<>(new StringUtils.NumComparator());
            for (Surface target : mTargetSet) {
                String physicalCameraId
                        = CamDeviceUtils.getPhysicalId(configurationList, target);
                if (physicalCameraId != null) {
                    physicalIdSet.add(physicalCameraId);
                }
            }

            // Get capture request builder
            CaptureRequest.Builder builder = SemCaptureRequest.findBuilder(mBuilderMap,
                    physicalIdSet.isEmpty() ? new Pair<>(mCamDevice.getId(), null) :
                            new Pair<>(mCamDevice.getId(), physicalIdSet));
            // The lookup key is the device id paired with the physical id set, or with null when
            // no surface had one; no matching builder fails the build.
            if (builder == null) {
                throw new InvalidOperationException(String.format(Locale.UK, "buildCaptureRequest"
                        + " fail - index %d, builder(usage %d) is null",
                        mIndex, mBuilderUsage));
            }

            // add target surface
            for (Surface target : mTargetSet) {
                // Surfaces go onto the builder only for this build, since slots that share a
                // target's map can pick the same builder.
                builder.addTarget(target);
            }

            // build
            if (highSpeed) {
                try {
                    Method method = CamDeviceCaptureRequestGroup.getSetPartOfChsRequestListMethod();
                    // Flags the builder as part of a high-speed list before build; the flag is
                    // cleared again after the surfaces are removed, leaving the shared builder as
                    // it was.
                    method.invoke(builder, true);
                } catch (InvocationTargetException invocationTargetException) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest "
                                    + "fail - index %d, can't set chs flag for highSpeed request "
                                    + "list : %s", mIndex,
                            invocationTargetException.getTargetException()));
                } catch (Exception e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest "
                                    + "fail - index %d, can't set chs flag for highSpeed request "
                                    + "list : %s", mIndex, e));
                }
            }
            // Written before build(), because a built CaptureRequest no longer changes.
            SemCaptureRequest.set(mBuilderMap, mCamDevice.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER, buildNumber);
            CaptureRequest request = builder.build();

            // delete surface after build
            for (Surface target : mTargetSet) {
                // Without this, a later slot picking the same builder would also send to this
                // slot's surfaces. The request built above keeps its own targets.
                builder.removeTarget(target);
            }
            if (highSpeed) {
                try {
                    Method method = CamDeviceCaptureRequestGroup.getSetPartOfChsRequestListMethod();
                    method.invoke(builder, false);
                } catch (InvocationTargetException invocationTargetException) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest "
                                    + "fail - index %d, can't set chs flag for highSpeed request "
                                    + "list : %s", mIndex,
                            invocationTargetException.getTargetException()));
                } catch (Exception e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest "
                                    + "fail - index %d, can't set chs flag for highSpeed request "
                                    + "list : %s", mIndex, e));
                }
            }
            return request;
        }

        private void putRequestTarget(CaptureRequestTarget target) {
            if (mBuilderUsage < CaptureRequestTarget.getUsage(target) ||
                    mBuilderMap == null) {
                // For example, targets of usage 1 then 3 in one slot leave the usage-3 map, and
                // usage 3 then 1 keeps it too. With equal usages the first target's map stays.
                mBuilderUsage = CaptureRequestTarget.getUsage(target);
                mBuilderMap = CaptureRequestTarget.getBuilderMap(target);
            }
            // The device comes from whichever target is added last, even one whose map lost the
            // usage comparison.
            mCamDevice = CaptureRequestTarget.getCamDevice(target);
            mTargetSet.add(CaptureRequestTarget.getTarget(target));
        }

        @Override
        public String toString() {
            return String
                    .format(Locale.UK,
                            "CaptureRequestBuilder - index %d, builderUsage %d, targetCount %d",
                            mIndex, mBuilderUsage, mTargetSet.size());
        }

        //Static
        static CaptureRequest buildCaptureRequestFrom(CaptureRequestBuilder captureRequestBuilder,
                long buildNumber, boolean highSpeed) {
            // Static entry points through which the Policy reaches the private build and put
            // methods.
            return captureRequestBuilder.buildCaptureRequest(buildNumber, highSpeed);
        }

        static void addRequestTarget(CaptureRequestBuilder captureRequestBuilder,
                CaptureRequestTarget requestTarget) {
            captureRequestBuilder.putRequestTarget(requestTarget);
        }
    }
}
