package com.drarolin.robot.sdk.voice.tts;

/**
 * Told of speech events, see {@link com.drarolin.robot.sdk.voice.Speaker#speak}.
 */
public interface TtsListener {

    /**
     * @param word the text whose speech started
     */
    void onSpeechStarted(String word);

    /**
     * @param word the text whose speech finished
     */
    void onSpeechFinished(String word);

    /**
     * @param word   the text whose speech failed or was stopped
     * @param reason why
     */
    void onSpeechError(String word, String reason);
}
