/*
 * Defines a fixed set of named private operations a maker can be asked to perform. Each command
 * pairs a snake_case name with a matching ID enum value, and the private constructor means the
 * four constants are the only instances. Equality and hashing both use the name and the ID.
 */
package com.samsung.android.camera.core2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

/**
 * A MakerPrivateCommand represents a private operation that can be requested from a maker.
 *
 */
public final class MakerPrivateCommand {
    /**
     * Each name string matches its ID constant, so getName and getID identify the same operation.
     */
    @NonNull
    public static final MakerPrivateCommand REQUEST_SLOW_MOTION_EVENT_RESULT = new MakerPrivateCommand(
            "request_slow_motion_event_result", ID.REQUEST_SLOW_MOTION_EVENT_RESULT);
    @NonNull
    public static final MakerPrivateCommand REQUEST_REMOVE_RECORD_SURFACE_TARGET = new MakerPrivateCommand(
            "request_remove_record_surface_target", ID.REQUEST_REMOVE_RECORD_SURFACE_TARGET);
    @NonNull
    public static final MakerPrivateCommand REQUEST_START_MULTI_EXPOSURE_MERGE = new MakerPrivateCommand(
            "request_start_multi_exposure_merge", ID.REQUEST_START_MULTI_EXPOSURE_MERGE);
    @NonNull
    public static final MakerPrivateCommand REQUEST_STOP_MULTI_EXPOSURE_MERGE = new MakerPrivateCommand(
            "request_stop_multi_exposure_merge", ID.REQUEST_STOP_MULTI_EXPOSURE_MERGE);

    /**
     * Gives callers a type they can switch on, instead of comparing name strings.
     */
    public enum ID {
        REQUEST_SLOW_MOTION_EVENT_RESULT,
        REQUEST_REMOVE_RECORD_SURFACE_TARGET,
        REQUEST_START_MULTI_EXPOSURE_MERGE,
        REQUEST_STOP_MULTI_EXPOSURE_MERGE
    }

    private final String mCommandName;
    private final ID mCommandID;


    /**
     * A default constructor that the access modifier is private.
     */
    private MakerPrivateCommand(@NonNull String commandName, @NonNull ID commandID) {
        mCommandName = commandName;
        mCommandID = commandID;
    }

    /**
     * Compares both fields, and hashCode hashes the same two, which keeps the two methods
     * consistent.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        // Object.equals is identity, so passing the same constant returns true at once.
        if (super.equals(obj)) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof MakerPrivateCommand) {
            MakerPrivateCommand command = (MakerPrivateCommand) obj;
            return Objects.equals(command.mCommandName, mCommandName)
                    && Objects.equals(command.mCommandID, mCommandID);
        }
        return false;
    }

    @NonNull
    public ID getID() {
        return mCommandID;
    }

    @NonNull
    public String getName() {
        return mCommandName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCommandID, mCommandName);
    }

    @NonNull
    @Override
    public String toString() {
        // The fixed Locale keeps the text the same whatever the device locale is.
        return String.format(Locale.UK, "MakerPrivateCommand(%s)", mCommandName);
    }
}
