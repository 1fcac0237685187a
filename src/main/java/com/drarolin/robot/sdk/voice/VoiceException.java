package com.drarolin.robot.sdk.voice;

/**
 * Thrown when the voice service cannot serve a call: it is not bound, or the input is illegal.
 */
public class VoiceException extends Exception {

    public VoiceException(String message) {
        super(message);
    }

    public VoiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
