/*
 * Converts pictures between a file form and an in-memory buffer form inside the node graph.
 * setPortType registers one OutputConfiguration under both its input and its output port type, and
 * setOutputObj fills it in through the output key. The two picture input ports route frames to the
 * matching processConvert, which finds the configuration through the input key. File input becomes
 * a newly allocated ImageBuffer, while buffer input is written into the caller-supplied ImageFile;
 * the result is forwarded with set on the configured output port. Each failure reports through the
 * callback and returns null.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConverterNode extends Node {
    private static final CLog.Tag CONVERTER_TAG = new CLog.Tag("ConverterNode");
    private final NodeCallback mNodeCallback;
    private final Map<PortType, OutputConfiguration> mOutputPortTypeMap;
    private final Map<PortType, OutputConfiguration> mInputPortTypeMap;

    public ConverterNode(NodeCallback callback) {
        // The constructor rejects a null callback, so every error path below can call onError
        // without a check.
        super(280, CONVERTER_TAG, false);

        mInputPortTypeMap = new ConcurrentHashMap<>();
        mOutputPortTypeMap = new ConcurrentHashMap<>();

        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;

        // Both picture input ports share needProcessPicture as their gate and differ only in which
        // processConvert overload they call.
        INPUTPORT_PICTURE_FILE.setCoreInterface(new CoreInterface<ImageFile>() {
            @Override
            public Object process(ImageFile imageFile, ExtraBundle extra) {
                return processConvert(imageFile, extra);
            }

            @Override
            public boolean needProcess() {
                return needProcessPicture();
            }
        });
        INPUTPORT_PICTURE_FILE.connectOutputPort(null);

        INPUTPORT_PICTURE.setCoreInterface(new CoreInterface<ImageBuffer>() {
            @Override
            public Object process(ImageBuffer imageBuffer, ExtraBundle extra) {
                return processConvert(imageBuffer, extra);
            }

            @Override
            public boolean needProcess() {
                return needProcessPicture();
            }
        });
        INPUTPORT_PICTURE.connectOutputPort(null);
    }

    protected Object processConvert(ImageFile imageFile, ExtraBundle extra) {
        CLog.i(CONVERTER_TAG, "processConvert");

        // Requires an earlier setPortType with PORT_TYPE_PICTURE_FILE as the input type; otherwise
        // the frame fails with onError.
        OutputConfiguration configuration = mInputPortTypeMap.get(PORT_TYPE_PICTURE_FILE);
        if (null == configuration) {
            CLog.e(CONVERTER_TAG, "processConvert fail - can't find converterConfiguration for %s", PORT_TYPE_PICTURE_FILE);
            mNodeCallback.onError();
            return null;
        }

        if (ImageBuffer.class.equals(configuration.outputType.getType())) {
            try {
                long fileSize = imageFile.length();
                // An empty file (length 0) is rejected before allocation, since a zero-byte buffer
                // would carry no picture.
                if (fileSize < 1) {
                    CLog.e(CONVERTER_TAG, "processConvert fail - picture file size(%d) is invalid", fileSize);
                    mNodeCallback.onError();
                    return null;
                }

                // The buffer is sized exactly to the file length and takes the file's ImageInfo;
                // put fills it, and rewind makes the downstream reader start at byte 0.
                BufferBase imageBuffer = ImageBuffer.allocate((int) fileSize, imageFile.getImageInfo());
                imageBuffer.put(imageFile);
                imageBuffer.rewind();

                return set(getOutputPort(configuration.outputType), imageBuffer, extra);
            } catch (IllegalArgumentException | InvalidOperationException e) {
                CLog.e(CONVERTER_TAG, "processConvert fail - " + e);
                mNodeCallback.onError();
                return null;
            }
        } else {
            CLog.e(CONVERTER_TAG, "processConvert fail - converting to %s is not supported yet", configuration.outputType.getType());
            mNodeCallback.onError();
            return null;
        }
    }

    /**
     * Must be called after setPortType for the same outputType. Because that configuration object
     * is also stored under its input type, the object set here is what processConvert later finds.
     */
    public <T> void setOutputObj(PortType<T> outputType, T outputObj) {
        CLog.v(CONVERTER_TAG, "setOutputObj - outputType %s, outputObj %s", outputType, outputObj);

        ConditionChecker.checkNotNull(outputType, "outputType");
        ConditionChecker.checkNotNull(outputObj, "outputObj");

        OutputConfiguration configuration = mOutputPortTypeMap.get(outputType);

        if (null == configuration) {
            // Fails fast here so a caller learns at setup time that setPortType was not called for
            // this output type.
            throw new InvalidOperationException(String.format(Locale.UK,
                    "setOutputObj fail - can't find outputConfiguration for %s",
                    outputType));
        }

        configuration.setOutputObj(outputObj);
    }

    /**
     * Each call makes a fresh configuration with no output object, so an object set earlier for
     * these types must be set again.
     */
    public <T> void setPortType(PortType inputType, PortType<T> outputType) {
        CLog.v(CONVERTER_TAG, "setPortType - inputType %s, outputType %s", inputType, outputType);

        ConditionChecker.checkNotNull(inputType, "inputType");
        ConditionChecker.checkNotNull(outputType, "outputType");

        OutputConfiguration<T> configuration = new OutputConfiguration<>(outputType);

        mInputPortTypeMap.put(inputType, configuration);
        mOutputPortTypeMap.put(outputType, configuration);
    }

    protected Object processConvert(ImageBuffer imageBuffer, ExtraBundle extra) {
        CLog.i(CONVERTER_TAG, "processConvert");

        OutputConfiguration configuration = mInputPortTypeMap.get(PORT_TYPE_PICTURE);
        if (null == configuration) {
            CLog.e(CONVERTER_TAG, "processConvert fail - can't find converterConfiguration for %s", PORT_TYPE_PICTURE);
            mNodeCallback.onError();
            return null;
        }

        if (ImageFile.class.equals(configuration.outputType.getType())) {
            // A null outputObj also fails this check, so setOutputObj must have supplied an
            // ImageFile before buffer frames arrive.
            if (!(configuration.outputObj instanceof ImageFile)) {
                CLog.e(CONVERTER_TAG, "processConvert fail - outputObj(%s) is not compatible with %s",
                        configuration.outputObj, ImageFile.class);
                mNodeCallback.onError();
                return null;
            }

            try {
                ImageFile imageFile = (ImageFile) configuration.outputObj;
                // The caller-supplied file is passed to the buffer's getAndUpdateImageInfo, and
                // that same file object is what gets forwarded downstream.
                imageBuffer.getAndUpdateImageInfo(imageFile);

                return set(getOutputPort(configuration.outputType), imageFile, extra);
            } catch (IllegalArgumentException | InvalidOperationException e) {
                CLog.e(CONVERTER_TAG, "processConvert fail - " + e);
                mNodeCallback.onError();
                return null;
            }
        } else {
            CLog.e(CONVERTER_TAG, "processConvert fail - converting to %s is not supported yet", configuration.outputType.getType());
            mNodeCallback.onError();
            return null;
        }
    }

    /**
     * Called on every failure path of both processConvert methods, right before they return null.
     */
    public interface NodeCallback {
        void onError();
    }

    private static class OutputConfiguration<T> {
        private final PortType<T> outputType;
        /**
         * Null until setOutputObj is called; only the buffer-to-file path reads it.
         */
        private T outputObj;

        private OutputConfiguration(PortType<T> outputType) {
            this.outputType = outputType;
        }

        private void setOutputObj(T outputObj) {
            this.outputObj = outputObj;
        }
    }
}
