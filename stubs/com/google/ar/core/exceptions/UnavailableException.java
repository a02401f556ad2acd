// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableException (the ARCore AAR is not
// served by any registry here): thrown when ARCore can not be used on this device.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
        super();
    }

    public UnavailableException(String message) {
        super(message);
    }
}
