package com.samsung.android.camera.core2.exception;

/**
 * Unchecked exception for an operation that can not be done in the current state.
 * It is neither an IllegalStateException nor an IllegalArgumentException, so callers can catch
 * them side by side.
 */
public class InvalidOperationException extends RuntimeException {
    public InvalidOperationException(String message) {
        super(message);
    }

    public InvalidOperationException(Throwable cause) {
        super(cause);
    }

    public InvalidOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
