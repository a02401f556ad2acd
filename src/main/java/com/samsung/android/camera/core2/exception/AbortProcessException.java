package com.samsung.android.camera.core2.exception;

import java.util.Locale;

/**
 * Exception class for When process will abort and throwing to caller components
 */
public class AbortProcessException extends RuntimeException {

    /**
     * Constructs a new runtime exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public AbortProcessException(String message) {
        super(message);
    }

    /**
     * Constructs a new runtime exception with the specified detail message and
     * cause.  <p>The detail message of {@code cause} is appended to
     * this runtime exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).
     */
    public AbortProcessException(String message, Throwable cause) {
        // The message becomes "<message>, cause: <cause message>". For example, ("save", cause
        // "disk full") gives "save, cause: disk full". A null cause throws NullPointerException
        // before the superclass constructor runs.
        super(getCombinedMessage(message, cause), cause);
    }

    /**
     * Constructs a new runtime exception with the specified cause and the
     * detail message of <tt>cause</tt>.
     * This constructor is useful for runtime exceptions
     * that are little more than wrappers for other throwables.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).
     */
    public AbortProcessException(Throwable cause) {
        // The cause's message is reused unchanged, so a cause without a message leaves this
        // message null. A null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    private static String getCombinedMessage(String message, Throwable cause) {
        // A null message or null cause message is printed as "null".
        return String.format(Locale.UK, "%s, cause: %s", message, cause.getMessage());
    }
}
