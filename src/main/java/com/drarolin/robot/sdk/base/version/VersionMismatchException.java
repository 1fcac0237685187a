package com.drarolin.robot.sdk.base.version;

/**
 * Thrown by {@link Version#check} when the two sides of a connection do not work together.
 */
public class VersionMismatchException extends RuntimeException {

    public VersionMismatchException(String message) {
        super(message);
    }
}
