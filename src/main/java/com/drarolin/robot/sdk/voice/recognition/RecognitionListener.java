package com.drarolin.robot.sdk.voice.recognition;

/**
 * Told of recognition events, see {@link com.drarolin.robot.sdk.voice.Recognizer#startRecognition}.
 */
public interface RecognitionListener {

    /**
     * Recognition of an utterance started.
     */
    void onRecognitionStart();

    /**
     * An utterance was recognized.
     *
     * @param recognitionResult what was recognized
     * @return the answer handed back to the service
     */
    boolean onRecognitionResult(RecognitionResult recognitionResult);

    /**
     * An utterance was not recognized.
     *
     * @param error why
     * @return the answer handed back to the service
     */
    boolean onRecognitionError(String error);
}
