/*
 * Wraps a camera ProcessRequest for post-processing and keeps its image data alive after the
 * caller's buffer is gone. The constructor copies the image into a buffer rented from a memory
 * pool, or writes it to a temp file under filesDir when the mode is file-only or no buffer is
 * rented, and records that choice as a SavingType. getData hands the data back from that store,
 * reloading a file into a file-pool buffer, and releaseData returns rented buffers and deletes the
 * file. A request that fails validation becomes NONE; one flagged with PROCESS_FAIL_INFO 2 becomes
 * SKIP and yields only a 1x1 placeholder.
 */
package com.samsung.android.camera.core2.processor;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class PostProcessRequest extends ProcessRequestImpl<ImageBuffer> {
    /**
     * Subdirectory of filesDir that holds the temp files; removeProcessTempFiles deletes it as a
     * whole.
     */
    public static final String TEMP_FILE_DIRECTORY_NAME = "post_process_temp";
    private static final CLog.Tag TAG = new CLog.Tag(PostProcessRequest.class.getSimpleName());

    private static final String TEMP_FILE_NAME = "pp_request_temp_data_%d.tmp";
    /**
     * Shared by all requests, so constructors running at the same time draw distinct file name
     * indices.
     */
    private static final AtomicInteger TEMP_FILE_INDEX = new AtomicInteger();

    /**
     * Byte count from getPostProcessBufferSize; both the rented memory buffer and the file reload
     * buffer are requested at this size. It is 0 for error requests.
     */
    private final int mDataSize;
    private final DirectBuffer mRentBuffer;
    private final DirectBufferPool mMemoryBufferPool;
    private final DirectBufferPool mFileBufferPool;
    /**
     * Rented lazily by loadFromTempFile and reused by later getData calls until releaseData
     * returns it.
     */
    private DirectBuffer mFileTempRentBuffer;
    private final Path mTempFilePath;
    private final ImageInfo mImageInfo;
    private final NodeChain.Key<ImageBuffer, ImageBuffer> mNodeChainKey;
    private final SavingType mSavingType;
    /**
     * Set by releaseData; afterwards getData returns null and further releases do nothing.
     */
    private boolean mIsDataReleased;

    private PostProcessRequest(ProcessRequest<ImageBuffer> processRequest,
                               NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                               DirectBufferPool memoryBufferPool, DirectBufferPool fileBufferPool,
                               File filesDir) {
        super(processRequest.getProcessType(), processRequest.getMode(), processRequest.getExtraInfo(),
                processRequest.getResultFormat(), processRequest.getUsage(), processRequest.getError(),
                processRequest.getErrorReason(), processRequest.getData(), processRequest.getExtraBundle(),
                processRequest.getCamCapability(), processRequest.getSequenceId(),
                processRequest.getCurrentProcessCount(), processRequest.getTotalProcessCount());

        mNodeChainKey = nodeChainKey;
        mMemoryBufferPool = memoryBufferPool;
        mFileBufferPool = fileBufferPool;
        // Taken from the incoming data's info through createAfterCopy, or a fresh
        // ImageInfo.create() when there is no data; the constructor later overwrites its stride
        // info after packing.
        mImageInfo = Optional.ofNullable(mData)
                .map(buffer -> ImageInfo.createAfterCopy(buffer.getImageInfo(), dest -> {
                }))
                .orElse(ImageInfo.create());
        final String errorMsg = getErrorMsg();
        // A missing image size is treated like an error, because buffer sizing and stride
        // rebuilding below both need it.
        if (errorMsg != null || mImageInfo.getSize() == null) {
            PLog.e(TAG, "create error request : %s, sequenceId %d, processCount %d/%d",
                    errorMsg, mSequenceId, mCurrentProcessCount, mTotalProcessCount);
            mSavingType = PostProcessRequest.SavingType.NONE;
            mDataSize = 0;
            mRentBuffer = null;
            mTempFilePath = null;
        } else {
            // Decided before sizing: with a valid region the stored bytes keep the padded stride
            // layout, without one the image is packed.
            final boolean hasValidImgRegion = checkValidImgRegion(processRequest);
            final ExtraBundle extraBundle = processRequest.getExtraBundle();
            mDataSize = getPostProcessBufferSize(processRequest.getMode(), hasValidImgRegion, extraBundle);
            if (DynamicShotUtils.isPppFileOnlyDsMode(processRequest.getMode())) {
                PLog.i(TAG, "use FILE because dsMode(%s) use file only", DynamicShotMode.getDsModeName(processRequest.getMode()));
                mRentBuffer = null;
            } else {
                // The listener receives a bufferCount from the pool. When it equals 2 for a later
                // frame (current process count above 1) of a super night mode that supports
                // incomplete merge, the bundle is marked with PROCESS_FAIL_INFO 2, so the check
                // below turns this request into SKIP.
                mRentBuffer = memoryBufferPool.getBuffer(mDataSize,
                        bufferCount -> {
                            // record the process failure for an incomplete super night merge
                            if (Objects.equals(bufferCount, 2) && DynamicShotUtils.isSuperNightDsMode(processRequest.getMode()) && processRequest.getCurrentProcessCount() > 1) {
                                if (NodeController.isSupportIncompleteMerge(processRequest.getMode())) {
                                    extraBundle.put(ExtraBundle.PROCESS_FAIL_INFO, 2);
                                }
                            }
                        });
            }

            // The fail flag may come from the listener above or may already be in the bundle.
            // Either way the data is not stored and any rented buffer goes straight back to the
            // pool, so releaseData has nothing to free for SKIP.
            if (Objects.equals(extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO), 2)) {
                mSavingType = PostProcessRequest.SavingType.SKIP;
                mTempFilePath = null;
                if (mRentBuffer != null) {
                    memoryBufferPool.returnBuffer(mRentBuffer);
                }
            } else if (mRentBuffer != null) {
                mSavingType = PostProcessRequest.SavingType.MEMORY;
                // Writing starts at position 0; the second rewind after the copy resets the
                // position so getData's wrap reads from the first byte.
                mRentBuffer.rewind();
                // Padded YUV without a valid region is repacked to NV21 with no row padding, which
                // matches the packed size computed for it. Padded images of any other format are
                // rejected with InvalidOperationException.
                if (!mImageInfo.getStrideInfo().isPackedFormat() && !hasValidImgRegion) {
                    if (mImageInfo.getFormat() == ImgFormat.YUV_420_888) { // convert YUV 420 888 padded buffer to packed NV21
                        ImageUtils.convertNV21ToPackedNV21(mData, ImageBuffer.wrap(mRentBuffer, null));
                        // The stored bytes are now packed, so the stride info is replaced by one
                        // derived from the size alone.
                        mImageInfo.setStrideInfo(new StrideInfo(mImageInfo.getSize()));
                    } else {
                        throw new InvalidOperationException(String.format(Locale.UK, "padded image format(%s) is not supported in PostProcessRequest", mImageInfo.getFormat()));
                    }
                } else {
                    // Packed data, or padded data with a valid region whose buffer size already
                    // includes the stride, is copied as-is.
                    mRentBuffer.put(mData);
                }
                mRentBuffer.rewind();
                mTempFilePath = null;
            } else {
                // File path, taken for file-only modes or when the pool gave no buffer; it follows
                // the same packing rule as the memory path.
                if (!mImageInfo.getStrideInfo().isPackedFormat() && !hasValidImgRegion) {
                    if (mImageInfo.getFormat() == ImgFormat.YUV_420_888) { // convert YUV 420 888 padded buffer to packed NV21 and save
                        // A temporary packed buffer of mDataSize is needed because the file write
                        // reads from a buffer. It is released once the file has been written.
                        ImageBuffer packedBuffer = ImageBuffer.allocate(mDataSize, null);
                        ImageUtils.convertNV21ToPackedNV21(mData, packedBuffer);
                        mTempFilePath = saveToTempFile(
                                filesDir.toPath().resolve(PostProcessRequest.TEMP_FILE_DIRECTORY_NAME),
                                packedBuffer);
                        mImageInfo.setStrideInfo(new StrideInfo(mImageInfo.getSize()));
                        packedBuffer.release();
                    } else {
                        throw new InvalidOperationException(String.format(Locale.UK, "padded image format(%s) is not supported in PostProcessRequest", mImageInfo.getFormat()));
                    }
                } else {
                    mTempFilePath = saveToTempFile(
                            filesDir.toPath().resolve(PostProcessRequest.TEMP_FILE_DIRECTORY_NAME),
                            mData);
                }
                // saveToTempFile returns null on any failure, which downgrades the request to NONE
                // so that isErrorRequest reports it.
                if (mTempFilePath == null) {
                    PLog.e(TAG, "create error request : can't create tempFile");
                    mSavingType = PostProcessRequest.SavingType.NONE;
                } else {
                    mSavingType = PostProcessRequest.SavingType.FILE;
                }
            }
        }
    }

    private boolean checkValidImgRegion(ProcessRequest<ImageBuffer> processRequest) {
        // Region handling is considered only when the capability enables valid-image-region
        // priority.
        if (!processRequest.getCamCapability().getSamsungFeatureValidImageRegionPriority()) {
            return false;
        }
        return hasValidImgRegion();
    }

    /**
     * Failures, including a file that is already gone, are only logged.
     */
    private void deleteTempFile(Path tempFilePath) {
        try {
            Files.delete(tempFilePath);
        } catch (Exception e) {
            PLog.w(TAG, "deleteTempFile is failed : " + e);
        }
    }

    /**
     * Checks in order and returns the first match: ERROR usage, null data, then a missing result
     * file in the bundle. Null means the request is usable.
     */
    private String getErrorMsg() {
        String errorMsg = null;
        if (Usage.ERROR == mUsage) {
            errorMsg = "error usage";
        } else if (mData == null) {
            errorMsg = "data is null";
        } else if (mBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE) == null) {
            errorMsg = "result file is null";
        }
        return errorMsg;
    }

    private int getPostProcessBufferSize(int mode, boolean hasValidImgRegion, ExtraBundle extraBundle) {
        // For YUV with a valid region, the size follows the stride info, so padding bytes count.
        // Without a region, a null stride gives the packed size that the NV21 repack writes.
        switch (mImageInfo.getFormat()) {
            case YUV_420_888: {
                if (hasValidImgRegion) {
                    return ImgFormat.YUV_420_888.getBufferSize(mImageInfo.getSize(), mImageInfo.getStrideInfo());
                } else {
                    return ImgFormat.YUV_420_888.getBufferSize(mImageInfo.getSize(), null);
                }
            }
            case RAW10:
            case RAW_SENSOR: {
                // this mode sizes the buffer from the result capture size
                if (mode == 180) {
                    Size resultCaptureSize = extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE);
                    return ImgFormat.RAW_SENSOR.getBufferSize(resultCaptureSize, null);
                } else {
                    // RAW formats in other modes use the image's own format, size and stride.
                    return mImageInfo.getFormat().getBufferSize(mImageInfo.getSize(), mImageInfo.getStrideInfo());
                }
            }
            default:
                // Only YUV_420_888, RAW10 and RAW_SENSOR are accepted; any other format makes
                // construction fail.
                throw new IllegalArgumentException("not supported post process buffer format: " + mImageInfo.getFormat());
        }
    }

    /**
     * True only when the capture result carries a region that ImageUtils does not call invalid and
     * that differs in width or height from the image. For example, a 4000x3000 region on a
     * 4000x3000 image yields false.
     */
    private boolean hasValidImgRegion() {
        if (mImageInfo == null || mImageInfo.getSize() == null) {
            return false;
        }
        Rect validImgRegion = SemCaptureResult.get(mImageInfo.getCaptureResult(), SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        if (ImageUtils.isInvalidRect(validImgRegion)) {
            return false;
        }
        if (validImgRegion.width() == mImageInfo.getSize().getWidth() && validImgRegion.height() == mImageInfo.getSize().getHeight()) {
            return false;
        }
        PLog.i(TAG, "hasValidImgRegion : size=" + mImageInfo.getSize() + ", validImgRegion=" + validImgRegion);
        return true;
    }

    /**
     * Rents from the file pool on the first call and reuses that buffer afterwards; allocates a
     * fresh buffer when the pool gives none. Returns null if reading the file fails.
     */
    private ImageBuffer loadFromTempFile() {
        if (mFileTempRentBuffer == null) {
            mFileTempRentBuffer = mFileBufferPool.getBuffer(mDataSize, null);
        }
        if (mFileTempRentBuffer == null) {
            mFileTempRentBuffer = DirectBuffer.allocate(mDataSize);
        }
        try {
            // The file is read into the buffer from position 0, and the buffer is rewound so the
            // wrapped ImageBuffer starts at the first byte. Every call rereads the file into this
            // same buffer, so a buffer returned earlier sees the new contents.
            mFileTempRentBuffer.rewind();
            mFileTempRentBuffer.put(mTempFilePath.toFile());
            mFileTempRentBuffer.rewind();
        } catch (Exception e) {
            CLog.e(TAG, "loadFromFile is failed : " + e);
            return null;
        }
        CLog.i(TAG, "loadFromTempFile : " + mTempFilePath);
        return ImageBuffer.wrap(mFileTempRentBuffer, mImageInfo);
    }

    private Path saveToTempFile(Path tempDirPath, DirectBuffer buffer) {
        // A failure to create the directory is only logged; the method still goes on to attempt
        // the file creation below.
        if (!Files.exists(tempDirPath)) {
            try {
                FileUtils.createDirectories(tempDirPath);
            } catch (Exception e) {
                PLog.e(TAG, "saveToTempFile - createDirectories is failed : " + e);
            }
        }

        Path tempFilePath = null;
        try {
            // The counter is taken modulo 1000000, so names cycle through indices 0 to 999999. The
            // path goes to regeneratePathIfExistsAndCreate together with rwxrwxrwx permissions.
            tempFilePath = FileUtils.regeneratePathIfExistsAndCreate(tempDirPath.resolve(String.format(Locale.UK, TEMP_FILE_NAME, TEMP_FILE_INDEX.getAndIncrement() % 1000000)), "rwxrwxrwx");
        } catch (Exception e) {
            PLog.e(TAG, "saveToTempFile - regeneratePathIfExistsAndCreate is failed : " + e);
        }
        if (tempFilePath != null) {
            try {
                buffer.rewind();
                // Writes the buffer from position 0 into the file. On failure the partly written
                // file is deleted and null is returned.
                buffer.get(tempFilePath.toFile());
                buffer.rewind();
                PLog.i(TAG, "saveToTempFile : " + tempFilePath);
            } catch (Exception e) {
                PLog.e(TAG, "saveToTempFile is failed : " + e);
                deleteTempFile(tempFilePath);
                return null;
            }
        } else {
            PLog.e(TAG, "saveToTempFile is failed : can't create tempFile");
        }
        return tempFilePath;
    }

    /**
     * Synchronized with getData so data is not freed while it is being handed out. MEMORY returns
     * the rented buffer; FILE returns the reload buffer if one was rented and deletes the temp
     * file; NONE and SKIP hold nothing.
     */
    public synchronized void releaseData() {
        if (mIsDataReleased) {
            return;
        }
        switch (mSavingType) {
            case MEMORY:
                mMemoryBufferPool.returnBuffer(mRentBuffer);
                break;
            case FILE:
                if (mFileTempRentBuffer != null) {
                    mFileBufferPool.returnBuffer(mFileTempRentBuffer);
                    mFileTempRentBuffer = null;
                }
                deleteTempFile(mTempFilePath);
                break;
            case NONE:
			case SKIP:
                break;
        }
        mIsDataReleased = true;
    }

    @Override
    protected void finalize() {
        // Releases the data on garbage collection in case releaseData was never called; the
        // released flag prevents a second release.
        releaseData();
    }

    @Override
    public synchronized ImageBuffer getData() {
        // MEMORY wraps the same rented buffer on every call, FILE reloads from disk, SKIP
        // allocates a new placeholder, and NONE gives null.
        if (mIsDataReleased) {
            return null;
        }
        switch (mSavingType) {
            case MEMORY:
                return ImageBuffer.wrap(mRentBuffer, mImageInfo);
            case FILE:
                return loadFromTempFile();
            case SKIP: {
                // The 1x1 placeholder keeps the request's format so downstream code still gets a
                // well-formed image. A new buffer is allocated on each call, and releaseData does
                // not track it.
                Size size = new Size(1, 1);
                ImageInfo imageInfo = ImageInfo.create(image -> {
                    image.setSize(size);
                    image.setFormat(mImageInfo.getFormat());
                    image.setStrideInfo(new StrideInfo(size));
                });
                PLog.i(TAG, "getData - skip : " + imageInfo);
                return ImageBuffer.allocate(mImageInfo.getFormat().getBufferSize(size, imageInfo.getStrideInfo()), imageInfo);
            }
			case NONE:
            default:
                return null;
        }
    }

    public File getResultFile() {
        return mBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE);
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public NodeChain.Key<ImageBuffer, ImageBuffer> getNodeChainKey() {
        return mNodeChainKey;
    }

    public PostProcessRequest.SavingType getSavingType() {
        return mSavingType;
    }

    /**
     * NONE covers both validation errors and temp file failures; SKIP is not counted as an error.
     */
    public boolean isErrorRequest() {
        return SavingType.NONE == mSavingType;
    }

    public static PostProcessRequest asPostProcessRequest(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                                                   ProcessRequest<ImageBuffer> request,
                                                   DirectBufferPool memoryBufferPool,
                                                   DirectBufferPool fileBufferPool,
                                                   File filesDir) {
        return new PostProcessRequest(request, nodeChainKey, memoryBufferPool, fileBufferPool, filesDir);
    }

    public static void removeProcessTempFiles(File fileDir) {
        if (fileDir == null) {
            return;
        }
        // Deletes the whole temp directory; a null directory is ignored.
        FileUtils.deleteDirectory(fileDir.toPath().resolve(PostProcessRequest.TEMP_FILE_DIRECTORY_NAME), true);
    }

    /**
     * NONE: nothing stored, MEMORY: rented pool buffer, FILE: temp file, SKIP: data dropped after
     * a process failure.
     */
    public enum SavingType {
        NONE, MEMORY, FILE, SKIP
    }
}
