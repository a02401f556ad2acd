package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.exception.CamDeviceException;

/**
 * Utility class that validates inputs.
 */
class CamDeviceChecker {

    /**
     * Checks that a given reference is not null, throw exception if found otherwise.
     * <p>This method provides similar functionality to {@link java.util.Objects#requireNonNull} but with a
     * specific {@link CamDeviceException.Type CamDeviceException.Type} for the thrown exception.</p>
     *
     * @param object The object which shall be non-null.
     * @param type The exception type.
     * @return The original {@code object} argument.
     * @throws CamDeviceException if object is {@code null}.
     */
    public static <T> T checkNotNull(T object, CamDeviceException.Type type)
            throws CamDeviceException{
        // Unlike Objects.requireNonNull, this throws the checked CamDeviceException carrying the
        // given type.
        if (object == null) {
            throw new CamDeviceException(type);
        }
        return object;
    }

    /**
     * Checks that a given reference is not null, throw exception if found otherwise.
     * <p>This method provides similar functionality to {@link java.util.Objects#requireNonNull} but with a
     * specific {@link CamDeviceException.Type CamDeviceException.Type} for the thrown exception.</p>
     *
     * @param condition The condition that determines whether check.
     * @param object The object which shall be non-null.
     * @param type The exception type.
     * @return The original {@code object} argument.
     * @throws CamDeviceException if object is {@code null}.
     */
    public static <T> T checkNotNull(boolean condition, T object, CamDeviceException.Type type)
            throws CamDeviceException{
        // When condition is false, a null object is returned without a check.
        if (condition && object == null) {
            throw new CamDeviceException(type);
        }
        return object;
    }

    /**
     * Checks that a given reference is not null, throw exception if found otherwise.
     * <p>This method provides similar functionality to {@link java.util.Objects#requireNonNull} but with a
     * specific {@link CamDeviceException.Type CamDeviceException.Type} for the thrown exception.</p>
     *
     * @param object The object which shall be non-null.
     * @param type The exception type.
     * @param message The exception message.
     * @return The original {@code object} argument.
     * @throws CamDeviceException if object is {@code null}.
     */
    public static <T> T checkNotNull(T object, CamDeviceException.Type type, String message)
            throws CamDeviceException{
        // The message overload only adds text. The type is still what callers match on.
        if (object == null) {
            throw new CamDeviceException(type, message);
        }
        return object;
    }
}
