/*
 * Runs a barcode decoder on background preview frames and reports the first recognized object to a
 * NodeCallback. onInitialized creates the decoder for the current detection mode.
 * setQRDetectionMode recreates it when the mode changes while it exists. onDeinitialized aborts
 * and releases it and resets the mode and flags. The decoder is created, replaced, released and
 * used for decoding only while mBarcodeRecognizerLock is held, so a frame sees either a live
 * engine or null.
 */
package com.samsung.android.camera.core2.node.qrCode;

import android.graphics.Bitmap;
import android.util.Size;
import android.util.SparseArray;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.qrengine.QRBarcodeDecoder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class SaivQRCodeNode extends BackgroundPreviewNodeBase<byte[]> {
    private static final CLog.Tag SAIV_QRCODE_TAG = new CLog.Tag("SaivQRCodeNode");
    private static final int QR_CODE_DETECTION_ERROR_INCOMPATIBLE_QR_NOT_DETECTED = -8;
    private static final long DEFAULT_INTERVAL_TIME_MILLIS = 1000;
    private final Object mBarcodeRecognizerLock = new Object();

    /**
     * Maps negative engine exit codes to names used only in log messages; codes missing here are
     * logged as ERROR_UNKNOWN by getQRErrorString.
     */
    private final SparseArray<String> mQRErrorStringMap = new SparseArray<String>() {
        {
            put(-1, "ERROR_ENGINE_FAIL");
            put(-2, "ERROR_CORRECTION_FAILED");
            put(-3, "ERROR_UNRECOGNIZED_MODE");
            put(-4, "ERROR_UNRECOGNIZED_FORMAT");
            put(-5, "ERROR_UNRECOGNIZED_VERSION");
            put(-6, "ERROR_INCOMPATIBLE_IMAGE_BUFFER");
            put(-7, "ERROR_INCOMPATIBLE_CANT_DECODE");
            put(QR_CODE_DETECTION_ERROR_INCOMPATIBLE_QR_NOT_DETECTED, "ERROR_INCOMPATIBLE_QR_NOT_DETECTED");
        }
    };

    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    /**
     * Index 0 to 3 selecting the recognition target All, Linear, QR or QR_DMC; 0 is the default
     * and is restored on deinitialization.
     */
    private int mQrDetectionMode = 0;
    /**
     * Null before initialization and after deinitialization; frames arriving while it is null are
     * skipped.
     */
    private QRBarcodeDecoder mBarcodeRecognizer;
    private boolean mIsCroppedQRImgCbEnabled = false;
    /**
     * Starts enabled; when false, needProcessBackgroundPreview returns false whatever the base
     * class decides.
     */
    private boolean mIsPreviewDetectionEnabled = true;

    public interface NodeCallback {
        void onQRCodeDetected(String qrData, int[] points, Bitmap croppedQRImage);

        void onError(int error);
    }

    public SaivQRCodeNode(Size previewSize, NodeCallback nodeCallback) {
        // The preview size and DEFAULT_INTERVAL_TIME_MILLIS go to the base class, which hands
        // frames to processBackgroundPreviewInternal as byte arrays.
        super(110, SAIV_QRCODE_TAG, false,
                previewSize, DEFAULT_INTERVAL_TIME_MILLIS, byte[].class);
        CLog.v(SAIV_QRCODE_TAG, "SaivQRCodeNode - previewSize: %s, callback: %s", previewSize, nodeCallback);

        // These checks run after the super call and the log line, so a null argument is logged
        // before it is rejected.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        mNodeCallback = nodeCallback;
        mPreviewSize = previewSize;

    }

    /**
     * Callers hold mBarcodeRecognizerLock. The ROI spans the whole preview, so a 1920x1080 preview
     * gives {0, 0, 1920, 1080}.
     */
    private void createQrRecognizerEngine(QRBarcodeDecoder.RecognitionTarget target) {
        mBarcodeRecognizer = new QRBarcodeDecoder(QRBarcodeDecoder.ImageCaptureMode.StillPhoto, target);
        int[] roi = new int[]{0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight()};
        mBarcodeRecognizer.setROI(roi);
        mBarcodeRecognizer.setThreadingMode(QRBarcodeDecoder.ThreadingMode.SINGLE_THREAD_MODE);
    }

    /**
     * Release various resources, that are allocated for QR code detection engine.
     */

    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        // abortProcess is called before taking the lock, because processBackgroundPreviewInternal
        // holds that lock for the whole decode.
        if (mBarcodeRecognizer != null) {
            mBarcodeRecognizer.abortProcess();
        }
        synchronized (mBarcodeRecognizerLock) {
            if (mBarcodeRecognizer != null) {
                mBarcodeRecognizer.release();
                mBarcodeRecognizer = null;
            }
            // Resetting here means a later initialization starts in mode 0 with cropped images off
            // and preview detection on.
            mQrDetectionMode = 0;
            mIsCroppedQRImgCbEnabled = false;
            mIsPreviewDetectionEnabled = true;
        }
    }

    /**
     * Creates the QR code detection engine for the current detection mode.
     */

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        synchronized (mBarcodeRecognizerLock) {
            CLog.v(SAIV_QRCODE_TAG, "onInitialized - Entry");
            QRBarcodeDecoder.RecognitionTarget target;
            // mQrDetectionMode only ever receives 0 or a value validated by setQRDetectionMode, so
            // the default branch is a guard.
            switch (mQrDetectionMode) {
                case 0:
                    target = QRBarcodeDecoder.RecognitionTarget.All;
                    break;
                case 1:
                    target = QRBarcodeDecoder.RecognitionTarget.Linear;
                    break;
                case 2:
                    target = QRBarcodeDecoder.RecognitionTarget.QR;
                    break;
                case 3:
                    target = QRBarcodeDecoder.RecognitionTarget.QR_DMC;
                    break;
                default:
                    throw new InvalidOperationException("onInitialized fail - unsupported mode " + mQrDetectionMode);
            }
            // The engine exists before the base class initialization runs.
            createQrRecognizerEngine(target);
        }
        CLog.v(SAIV_QRCODE_TAG,"onInitialized - calling super.onInitialized");
        super.onInitialized(commandsWithArguments);
        CLog.v(SAIV_QRCODE_TAG, "onInitialized - Exiting");
    }

    /**
     * Read on every recognized frame: when true the decoder's cropped image is passed to
     * onQRCodeDetected, otherwise null is passed.
     */
    public void setCroppedQRImgCbEnable(boolean enable) {
        if (mIsCroppedQRImgCbEnabled != enable) {
            mIsCroppedQRImgCbEnabled = enable;
            CLog.i(getNodeTag(), "setCroppedQRImgCbEnable : " + mIsCroppedQRImgCbEnabled);
        }
    }

    public boolean getCroppedQRImgCbEnable() {
        return mIsCroppedQRImgCbEnabled;
    }

    /**
     * Validation happens before locking, so an unsupported mode throws without changing any state.
     */
    public void setQRDetectionMode(int detectionMode) {
        QRBarcodeDecoder.RecognitionTarget target;
        switch (detectionMode) {
            case 0:
                target = QRBarcodeDecoder.RecognitionTarget.All;
                break;
            case 1:
                target = QRBarcodeDecoder.RecognitionTarget.Linear;
                break;
            case 2:
                target = QRBarcodeDecoder.RecognitionTarget.QR;
                break;
            case 3:
                target = QRBarcodeDecoder.RecognitionTarget.QR_DMC;
                break;
            default:
                throw new IllegalArgumentException("setQRDetectionMode fail - unsupported mode " + detectionMode);
        }
        synchronized (mBarcodeRecognizerLock) {
            // If no engine exists yet, only the mode is stored; for example, setQRDetectionMode(2)
            // before initialization makes onInitialized build a QR engine.
            if (mQrDetectionMode != detectionMode) {
                // Re-create the QR engine only when engine's mode is changed.
                mQrDetectionMode = detectionMode;
                if (mBarcodeRecognizer != null) {
                    mBarcodeRecognizer.release();
                    createQrRecognizerEngine(target);
                }
            }
        }
    }

    public int getQRDetectionMode() {
        return mQrDetectionMode;
    }

    /**
     * For example, -3 yields ERROR_UNRECOGNIZED_MODE and -9 yields ERROR_UNKNOWN.
     */
    private String getQRErrorString(int errorCode) {
        return Optional.ofNullable(mQRErrorStringMap.get(errorCode)).orElse("ERROR_UNKNOWN");
    }


    @Override
    protected void processBackgroundPreviewInternal(byte[] preview, ImageInfo imageInfo, ExtraBundle extras) {
        synchronized (mBarcodeRecognizerLock) {
            if (mBarcodeRecognizer != null) {
                try {
                    StrideInfo strideInfo = imageInfo.getStrideInfo();
                    // Size and strides are set on every frame from the frame's own StrideInfo,
                    // since the row stride and height slice can differ from the preview width and
                    // height.
                    mBarcodeRecognizer.setImageSize(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                            strideInfo.getRowStride(), strideInfo.getHeightSlice());
                    CLog.v(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal - PreviewSize(%s), StrideInfo(%s)",
                            mPreviewSize.toString(), strideInfo.toString());
                    int engineExitStatus = mBarcodeRecognizer.process(preview);
                    // A positive status means recognition; only object 0 is reported even when
                    // several are found, as "type:text".
                    if (engineExitStatus > 0) { // QR CODE RECOGNISED
                        int numqr = mBarcodeRecognizer.getRecognizedObjectCount();
                        if (numqr > 0) {
                            String recognizedData = String.format(Locale.UK, "%s:%s", mBarcodeRecognizer.getRecognizedObjectType(0), mBarcodeRecognizer.getRecognizedObjectText(0));
                            // Four corner points as x,y pairs, converted from preview pixel
                            // coordinates to normalized values relative to the preview width and
                            // height.
                            int[] points = new int[8];
                            mBarcodeRecognizer.getRecognizedObjectPoint(0, points);
                            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(points, mPreviewSize.getWidth(), mPreviewSize.getHeight());
                            Bitmap croppedQRImage = null;
                            if (mIsCroppedQRImgCbEnabled) {
                                croppedQRImage = mBarcodeRecognizer.getRecognizedObjectImage(0);
                            }
                            mNodeCallback.onQRCodeDetected(recognizedData, points, croppedQRImage);
                            CLog.v(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal - recognizedData " +
                                    recognizedData + ", QR Position: (" + points[0] + "," + points[1] + "), (" +
                                    points[2] + "," + points[3] + "), (" + points[4] + "," + points[5] + "), ("
                                    + points[6] + "," + points[7] + ") ");
                        }
                    } else if (engineExitStatus == -1) { //ENGINE FAIL
                        // Only -1 reaches onError; zero and every other negative code is logged as
                        // a recognition failure and the frame produces no callback.
                        CLog.w(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - " + getQRErrorString(engineExitStatus));
                        mNodeCallback.onError(engineExitStatus);
                    } else { // QR CODE NOT RECOGNISED
                        CLog.w(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - recognizing fail " + getQRErrorString(engineExitStatus));
                    }
                } catch (Exception ex) {
                    // Any exception, including one thrown from the callback, is logged and
                    // swallowed, so that frame is dropped and processing continues with the next.
                    CLog.e(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - " + ex);
                }
            }
        }
    }

    /**
     * The flag is only stored here; it takes effect through needProcessBackgroundPreview.
     */
    public void enablePreviewDetection(boolean enable) {
        if (mIsPreviewDetectionEnabled != enable) {
            mIsPreviewDetectionEnabled = enable;
            CLog.i(getNodeTag(), "enablePreviewDetection : " + mIsPreviewDetectionEnabled);
        }
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Both conditions must hold, so disabling detection stops frame processing without tearing
        // down the engine.
        return super.needProcessBackgroundPreview() && mIsPreviewDetectionEnabled;
    }
}
