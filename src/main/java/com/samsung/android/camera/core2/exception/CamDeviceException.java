/*
 * Checked Android exception that tags a camera device error with a Type, whose numeric id and
 * default text go into the detail message. Each constructor stores the type and builds its message
 * through one of the two private getCombinedMessage overloads, so callers can branch on getType()
 * while logs show a readable string.
 */
package com.samsung.android.camera.core2.exception;

import android.util.AndroidException;

import java.util.Locale;

/**
 * Exception class for error case in camera device.
 * Normally some kinds of camera device error is throwing using this class.
 *
 * @hide
 */
public class CamDeviceException extends AndroidException {
    private final CamDeviceException.Type mType;

    public CamDeviceException(CamDeviceException.Type type) {
        super(type.getDefaultMessage());
        mType = type;
    }

    public CamDeviceException(CamDeviceException.Type type, String message) {
        super(getCombinedMessage(type, message));
        mType = type;
    }

    public CamDeviceException(CamDeviceException.Type type, String message, Throwable cause) {
        // The inner call returns a String, so the outer call picks the String-and-Throwable
        // overload; NO_REQUEST_BUILDER with "x" and a cause whose message is "y" gives
        // "NO_REQUEST_BUILDER (31): x, cause: y".
        super(getCombinedMessage(getCombinedMessage(type, message), cause));
        mType = type;
    }

    private static String getCombinedMessage(Type type, String message) {
        // Locale.UK keeps the %d output the same whatever the device locale is; NO_PREVIEW_SURFACE
        // with "gone" gives "NO_PREVIEW_SURFACE (11): gone".
        return String.format(Locale.UK, "%s (%d): %s", type.name(), type.getId(), message);
    }

    /**
     *
     * @hide
     */
    public CamDeviceException(Type type, Throwable cause) {
        // Unlike the constructors that take a message, this one adds no name-and-id prefix: the
        // message is the type's default message, then ", cause: " and the cause's message.
        super(getCombinedMessage(type.getDefaultMessage(), cause));
        mType = type;
    }

    private static String getCombinedMessage(String message, Throwable cause) {
        return String.format(Locale.UK, "%s, cause: %s", message, cause.getMessage());
    }

    /**
     * @return Type of occured exception.
     */
    public final CamDeviceException.Type getType() {
        return mType;
    }

    /**
     *
     * @hide
     */
    public enum Type {
        /**
         * Ids are grouped by range: 1 for the session, 11 to 19 for surfaces, readers and writers,
         * 21 for deferred output, 31 for the request builder, and 41 to 44 for argument, operation
         * and OS errors.
         */
        NO_CAPTURE_SESSION(1, "There is no capture session"),
        NO_PREVIEW_SURFACE(11, "There is no preview surface"),
        NO_RECORD_SURFACE(12,"There is no record surface"),
        NO_PREVIEW_EXTRA_SURFACE(13,"There is no preview extra surface"),
        NO_PREVIEW_IMAGE_READER(14,"There is no preview image reader"),
        NO_PICTURE_IMAGE_READER(15,"There is no picture image reader"),
        NO_PICTURE_IMAGE_WRITER(16,"There is no picture image writer"),
        NO_THUMBNAIL_IMAGE_READER(17,"There is no thumbnail image reader"),
        NO_PREVIEW_DEPTH_READER(18,"There is no preview depth reader"),
        NO_PICTURE_DEPTH_READER(19,"There is no picture depth reader"),
        NO_DEFERRED_PREVIEW_OUTPUT_CONFIGURATION(21, "There is no deferred preview output configuration"),
        NO_REQUEST_BUILDER(31,"There is no request builder"),
        ILLEGAL_ARGUMENT(41,"Illegal argument"),
        INVALID_OPERATION(42, "Invalid operation"),
        UNSUPPORTED_OS_VERSION(43, "Unsupported OS version"),
        UNSUPPORTED_OPERATION(44, "Unsupported operation");

        private final String defaultMessage;
        private final int id;

        Type(int id, String defaultMessage) {
            this.id = id;
            this.defaultMessage = defaultMessage;
        }

        public String getDefaultMessage() {
            return defaultMessage;
        }

        /**
         *
         * @hide
         */
        public int getId() {
            return id;
        }
    }
}
