// Stand-in for ARCore's UnavailableUserDeclinedInstallationException (ARCore is not served by any registry; this stands for a device without it).
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
    }

    public UnavailableUserDeclinedInstallationException(String message) {
        super(message);
    }
}
