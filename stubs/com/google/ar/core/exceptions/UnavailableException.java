// Stand-in for ARCore's UnavailableException (ARCore is not served by any registry; this stands for a device without it).
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
    }

    public UnavailableException(String message) {
        super(message);
    }
}
