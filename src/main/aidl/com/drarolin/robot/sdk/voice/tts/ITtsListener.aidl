package com.drarolin.robot.sdk.voice.tts;

/**
 * Speech callbacks from the text to speech service.
 */
interface ITtsListener {
    void onSpeechStarted(String word);

    void onSpeechFinished(String word);

    void onSpeechError(String word, String reason);
}
