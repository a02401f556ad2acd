// Stand-in for ARCore's CameraNotAvailableException (ARCore is not served by any registry; this stands for a device without it).
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException() {
    }

    public CameraNotAvailableException(String message) {
        super(message);
    }
}
