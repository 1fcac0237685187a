package com.drarolin.robot.sdk.voice.recognition;

import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;

/**
 * Recognition callbacks from the voice service.
 */
interface IRecognitionListener {
    void onRecognitionStart();

    boolean onRecognitionResult(in RecognitionResult result);

    boolean onRecognitionError(String error);
}
