// Stand-in for Samsung's QR/barcode recognition engine (a native library). A device without it
// recognises nothing: process reports "not recognised" (0) and the object count stays 0.
package com.samsung.android.qrengine;

import android.graphics.Bitmap;

public class QRBarcodeDecoder {
    public enum RecognitionTarget { All, Linear, QR, QR_DMC }

    public enum ImageCaptureMode { StillPhoto }

    public enum ThreadingMode { SINGLE_THREAD_MODE }

    public QRBarcodeDecoder(ImageCaptureMode captureMode, RecognitionTarget target) {
    }

    public void setROI(int[] roi) {
    }

    public void setThreadingMode(ThreadingMode threadingMode) {
    }

    public void setImageSize(int width, int height, int rowStride, int heightSlice) {
    }

    public int process(byte[] image) {
        return 0;
    }

    public int getRecognizedObjectCount() {
        return 0;
    }

    public String getRecognizedObjectType(int index) {
        throw new IndexOutOfBoundsException("no recognised object " + index);
    }

    public String getRecognizedObjectText(int index) {
        throw new IndexOutOfBoundsException("no recognised object " + index);
    }

    public void getRecognizedObjectPoint(int index, int[] points) {
        throw new IndexOutOfBoundsException("no recognised object " + index);
    }

    public Bitmap getRecognizedObjectImage(int index) {
        throw new IndexOutOfBoundsException("no recognised object " + index);
    }

    public void abortProcess() {
    }

    public void release() {
    }
}
