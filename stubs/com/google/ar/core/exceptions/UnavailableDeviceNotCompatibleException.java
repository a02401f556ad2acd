// Stand-in for ARCore's UnavailableDeviceNotCompatibleException (ARCore is not served by any registry; this stands for a device without it).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {
    }

    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
