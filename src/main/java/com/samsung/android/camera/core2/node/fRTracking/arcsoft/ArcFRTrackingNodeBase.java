/*
 * Runs native FR tracking on each preview image, using face data taken from the human-tracking
 * result carried in the frame's ExtraBundle. processPreview stores that result and the normalized
 * face and body rectangles in fields. It copies two fixed slices of the tracking bytes into a
 * direct buffer and passes them to native code along with a register mode. It then runs native
 * processing on the image. The native result callback reads the stored fields, so each result is
 * reported together with the tracking data of the most recent processPreview. registerFace queues
 * face ids that later frames consume one at a time.
 */
package com.samsung.android.camera.core2.node.fRTracking.arcsoft;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ArcFRTrackingNodeBase extends FRTrackingNodeBase {

    /**
     * Equals PART2_START plus PART2_LENGTH (41504 + 8040 = 49544), so this minimum keeps both
     * slice copies inside the tracking bytes.
     */
    private static final int HT_FACE_INFO_MIN_LENGTH = 49544;
    private static final int ARC_HT_FACE_INFO_PART1_START = 20;
    private static final int ARC_HT_FACE_INFO_PART1_LENGTH = 15924;
    private static final int ARC_HT_FACE_INFO_PART2_START = 41504;
    private static final int ARC_HT_FACE_INFO_PART2_LENGTH = 8040;
    private static final int ARC_HT_FACE_INFO_FACE_3D_INFO_LENGTH = 25560;
    /**
     * Register mode sent to native code whenever no queued face id is waiting.
     */
    private static final int ARC_FRTE_PROCESS_REGISTER_ALL_MODE = -2;

    /**
     * Filled by registerFace, possibly from another thread, and drained by processPreview at one
     * id per frame.
     */
    private final ConcurrentLinkedQueue<Integer> mRegisterFaceQueue = new ConcurrentLinkedQueue<>();
    /**
     * These three fields are written by processPreview and read by the native result callback.
     */
    private byte[] mHumanInfo = null;
    private Rect[] mNormalizedFaces = null;
    private Rect[] mNormalizedBodies = null;

    private final Size mPreviewSize;
    private final NodeCallback mNodeCallback;
    private final ByteBuffer mFaceInfo;

    private static final int NATIVE_CALLBACK_FR_TRACKING_RESULT = 1;
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(101, DirectBuffer.class, Integer.class) {
            };

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_FR_TRACKING =
            new NativeNode.Command<Boolean>(102, Long.class, StrideInfo.class) {
            };

    public ArcFRTrackingNodeBase(int arcFRTrackingNodeId, CLog.Tag tag,
                                 FRTrackingInitParam faceRecogInitParam,
                                 NodeCallback callback) {
        super(arcFRTrackingNodeId, tag, true);
        // The callback reads mNodeCallback when it fires rather than when it is registered, so
        // registering it before the field is assigned below still works.
        mNativeCallbacks.put(NATIVE_CALLBACK_FR_TRACKING_RESULT,
                new NativeNode.NativeCallback<int[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(int[] inferenceResultArray,
                                                      Void dummyParam1, Void dummyParam2) {
                        mNodeCallback.onFRTrackingData(inferenceResultArray, mHumanInfo,
                                mNormalizedFaces, mNormalizedBodies);
                    }
                });
        ConditionChecker.checkNotNull(tag, "nodeTag");
        ConditionChecker.checkNotNull(faceRecogInitParam, "faceRecogInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = faceRecogInitParam.previewSize;
        mNodeCallback = callback;
        // Capacity covers both slices copied in processPreview: 15924 + 8040 = 23964 bytes.
        mFaceInfo = ByteBuffer.allocateDirect(23965);
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> nativeCalls) {
        // Native setup must succeed before the base initialization runs; if it fails, the
        // exception stops initialization.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(nativeCalls);
    }

    @Override
    public Image processPreview(Image image, ExtraBundle parameters) {
        try {
            // Takes at most one queued face id per frame. For example, after registerFace(5) and
            // registerFace(7), the next two frames use 5 and 7, and later frames fall back to the
            // register-all mode.
            int registerMode = Optional.ofNullable(mRegisterFaceQueue.poll()).orElse(ARC_FRTE_PROCESS_REGISTER_ALL_MODE);
            // Missing bundle entries become empty arrays, so the fields and the native callback
            // never see null.
            mHumanInfo = Optional.ofNullable(parameters.get(ExtraBundle.HUMAN_TRACKING_PROCESS_RESULT)).orElse(new byte[0]);
            mNormalizedFaces = Optional.ofNullable(parameters.get(ExtraBundle.HUMAN_TRACKING_NORMALIZED_FACE_DATA)).orElse(new Rect[0]);
            mNormalizedBodies = Optional.ofNullable(parameters.get(ExtraBundle.HUMAN_TRACKING_NORMALIZED_BODY_DATA)).orElse(new Rect[0]);

            // Empty tracking bytes mean there is no human-tracking data for this frame, so the
            // image passes through unchanged without any native call.
            if (mHumanInfo.length == 0) {
                CLog.i(getNodeTag(), "processPreview is skipped - humanTrackingNode is not initialized.");
                return image;
            }

            ((Buffer) mFaceInfo).clear();
            // Part 1 is written at position 0 and part 2 directly after it, at 15924. With shorter
            // tracking bytes nothing is copied, but the buffer is still passed on.
            if (mHumanInfo.length >= HT_FACE_INFO_MIN_LENGTH) {
                mFaceInfo.put(mHumanInfo, ARC_HT_FACE_INFO_PART1_START, ARC_HT_FACE_INFO_PART1_LENGTH);
                mFaceInfo.put(mHumanInfo, ARC_HT_FACE_INFO_PART2_START, ARC_HT_FACE_INFO_PART2_LENGTH);
            }

            DirectBuffer directBuffer = DirectBuffer.wrap(mFaceInfo, false);
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, directBuffer, registerMode);

            long nativeAddr = NativeUtils.getNativeContext(image);
            // Returns null to the caller when native processing reports false, and likewise when
            // any native call throws InvalidOperationException.
            if (!nativeCall(NATIVE_COMMAND_PROCESS_FR_TRACKING,
                    nativeAddr, new StrideInfo(image))) {
                CLog.e(getNodeTag(), "processPreview fail - process fail");
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPreview fail - " + e);
            return null;
        }
        return image;
    }

    @Override
    public void registerFace(int faceId) {
        CLog.i(getNodeTag(), "registerFace: faceId " + faceId);
        mRegisterFaceQueue.add(faceId);
    }

}
