package com.drarolin.robot.sdk.voice.recognition;

import com.drarolin.robot.sdk.voice.recognition.WakeupResult;

/**
 * Wake-up callbacks from the voice service.
 */
interface IWakeupListener {
    void onStandby();

    void onWakeupResult(in WakeupResult wakeupResult);

    void onWakeupError(String error);
}
