package com.drarolin.robot.sdk.voice.recognition;

/**
 * Told of wake-up events, see {@link com.drarolin.robot.sdk.voice.Recognizer#startRecognition}.
 */
public interface WakeupListener {

    /**
     * The service waits for the wake-up word.
     */
    void onStandby();

    /**
     * The wake-up word was heard.
     *
     * @param wakeupResult the word and the angle it came from
     */
    void onWakeupResult(WakeupResult wakeupResult);

    /**
     * Wake-up failed.
     *
     * @param error why
     */
    void onWakeupError(String error);
}
