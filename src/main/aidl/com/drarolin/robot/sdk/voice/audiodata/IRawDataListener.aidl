package com.drarolin.robot.sdk.voice.audiodata;

/**
 * Raw microphone audio from the voice service.
 */
interface IRawDataListener {
    void onRawData(in byte[] data, int dataLength);
}
