package com.drarolin.robot.sdk.voice;

import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.audiodata.IRawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.recognition.IRecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.IWakeupListener;

/**
 * The recognition service of the robot's voice service.
 */
interface IRecognizer {
    Version getVersion();

    int getLanguage();

    void beamForming(boolean enable);

    void addGrammarConstraint(in GrammarConstraint grammarConstraint);

    void removeGrammarConstraint(in GrammarConstraint grammarConstraint);

    void startRecognition(IWakeupListener wakeupListener, IRecognitionListener recognitionListener);

    void stopRecognition();

    void startBeamFormingListen(IRawDataListener listener);

    void stopBeamFormingListen();

    void disconnectService();
}
