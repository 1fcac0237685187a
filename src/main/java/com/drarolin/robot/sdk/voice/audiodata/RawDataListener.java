package com.drarolin.robot.sdk.voice.audiodata;

/**
 * Receives raw microphone audio, see
 * {@link com.drarolin.robot.sdk.voice.Recognizer#startBeamFormingListen}.
 */
public interface RawDataListener {

    /**
     * @param data       the audio bytes
     * @param dataLength how many bytes of data are audio
     */
    void onRawData(byte[] data, int dataLength);
}
