/*
 * Returns a YUV picture run through a native processing step when the extra bundle's process-fail
 * info equals 1, and otherwise returns the input unchanged. On that path it runs the native init
 * command and copies the input into the direct buffer kept in mResult. It then runs the process
 * command on that copy, passing a BufferInfo built from the original buffer, and wraps the copy
 * with the input's ImageInfo. Any exception on this path is logged and the original buffer is
 * returned instead.
 */
package com.samsung.android.camera.core2.node.singleInFocus.samsung.v1;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;
import java.util.Optional;

public class SrSingleInFocusNode extends SingleInFocusNodeBase {
    private static final CLog.Tag SR_SIF_V1_TAG = new CLog.Tag("V1/SrSingleInFocusNode");

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_SIF =
            new NativeNode.Command<Boolean>(101, DirectBuffer.class, BufferInfo.class) {};

    /**
     * Working copy of the input picture, kept across calls and reallocated only when the input
     * capacity changes.
     */
    private DirectBuffer mResult;

    public SrSingleInFocusNode() {
        super(3500100, SR_SIF_V1_TAG, true);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> args) {
        super.onInitialized(args);
    }

    @Override
    public void deinitialize() {
        // Dropping the reference makes the next processed picture allocate a fresh buffer.
        mResult = null;
        super.deinitialize();
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer buffer, ExtraBundle extraBundle) {
        Integer processFailInfo = extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO);
        // A missing value or any value other than 1 takes the skip branch and returns the input as
        // is.
        if (processFailInfo != null && processFailInfo.equals(1)) {
            CLog.i(SR_SIF_V1_TAG, "processPicture E");
            ImageInfo inputInfo = buffer.getImageInfo();
            try {
                // Init is issued again for every processed picture, before the process command.
                if (!nativeCall(NATIVE_COMMAND_INIT)) {
                    throw new InvalidOperationException("processPicture - init failed") ;
                }

                BufferInfo bufferInfo = new BufferInfo(buffer, inputInfo.getSize(), inputInfo.getStrideInfo());
                // On the first call mResult is null, so a buffer of the input's capacity is
                // allocated. If a later picture has a different capacity, the old buffer is
                // released first and then replaced.
                if (mResult == null || mResult.capacity() != buffer.capacity()) {
                    Optional.ofNullable(mResult).ifPresent(DirectBuffer::release);
                    mResult = DirectBuffer.allocate(buffer.capacity());
                }
                buffer.get(mResult);
                // Rewinding after the copy resets the position to zero, so the native command sees
                // the data from the start.
                mResult.rewind();

                if (!nativeCall(NATIVE_COMMAND_PROCESS_SIF, mResult, bufferInfo)) {
                    throw new InvalidOperationException("processPicture - processSif failed");
                }
                // Rewound again so the wrapped result is read from position zero.
                mResult.rewind();

                CLog.i(SR_SIF_V1_TAG, "processPicture X");
                return ImageBuffer.wrap(mResult, inputInfo);

            } catch (Exception e) {
                // Failures are swallowed here, so control falls through to return the unmodified
                // input.
                CLog.w(SR_SIF_V1_TAG, "processPicture X - fail, but continue process : " + e);
            }
        } else {
            CLog.i(SR_SIF_V1_TAG, "processPicture - skip");
        }

        return buffer;
    }
}
