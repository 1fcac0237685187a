package com.drarolin.robot.sdk.voice;

import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;

/**
 * The text to speech service of the robot's voice service.
 */
interface ISpeaker {
    Version getVersion();

    int getLanguage();

    void speak(String text, ITtsListener listener);

    void stopSpeak();
}
