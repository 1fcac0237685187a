/*
 * One object implements every SDK listener and records each callback as a short text line in
 * lines. Tests pass the same instance in as bind, wake-up, recognition, raw-data and speech
 * listener. They then compare lines with one expected list, which checks both which events fired
 * and their order.
 */
package com.drarolin.robot.sdk.voice;

import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.voice.audiodata.RawDataListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every listener of the SDK at once, writing down each call it gets as one line.
 */
class Events implements ServiceBinder.BindStateListener, WakeupListener, RecognitionListener,
        RawDataListener, TtsListener {
    /**
     * Wrapped with Collections.synchronizedList, so adds and the test's reads of the list are
     * synchronized.
     */
    final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onBind() {
        lines.add("bind");
    }

    @Override
    public void onUnbind(String reason) {
        lines.add("unbind " + reason);
    }

    @Override
    public void onStandby() {
        lines.add("standby");
    }

    @Override
    public void onWakeupResult(WakeupResult wakeupResult) {
        lines.add("wakeup " + wakeupResult.getResult() + " " + wakeupResult.getAngle());
    }

    @Override
    public void onWakeupError(String error) {
        // The error text is dropped, so expectations only see that a wake-up error happened.
        lines.add("wakeup error");
    }

    @Override
    public void onRecognitionStart() {
        lines.add("start");
    }

    @Override
    public boolean onRecognitionResult(RecognitionResult recognitionResult) {
        // ArrayList.add returns true, so this listener always hands true back to the service.
        return lines.add("result " + recognitionResult.getRecognitionResult());
    }

    @Override
    public boolean onRecognitionError(String error) {
        // Records a bare "error". A speech error writes "error " followed by the text, so the two
        // stay distinguishable.
        return lines.add("error");
    }

    @Override
    public void onRawData(byte[] data, int dataLength) {
        // Arrays.toString formats {1, 2, 3} as "[1, 2, 3]", giving "raw [1, 2, 3] 3".
        lines.add("raw " + Arrays.toString(data) + " " + dataLength);
    }

    @Override
    public void onSpeechStarted(String word) {
        lines.add("started " + word);
    }

    @Override
    public void onSpeechFinished(String word) {
        lines.add("finished " + word);
    }

    @Override
    public void onSpeechError(String word, String reason) {
        lines.add("error " + word);
    }
}
