package com.drarolin.robot.sdk.voice;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.drarolin.robot.sdk.base.bind.BindController;
import com.drarolin.robot.sdk.base.bind.ForegroundBindController;
import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

/**
 * This class provide the capacities of text to speech
 */
public class Speaker {

    /**
     * Every public call is passed to this manager, which holds the binding and the speech state.
     */
    private SpeakerManager mSpeakerManager;

    private BindController mBindController;
    /**
     * Set on the first bindService, so the controller keeps the context from that first call.
     */
    private boolean mBindControllerInit;

    /**
     * One instance per process, created lazily under the class lock.
     */
    private static Speaker mSpeaker;

    private Speaker() {
        mBindController = new ForegroundBindController();
        mSpeakerManager = new SpeakerManager();
    }

    /**
     * Singleton instance for the speaker
     *
     * @return the shared speaker
     */
    public synchronized static Speaker getInstance() {
        if (mSpeaker == null) {
            mSpeaker = new Speaker();
        }
        return mSpeaker;
    }

    /**
     * Bind to the text to speech service
     *
     * @param context
     * @param listener
     * @return true if the bind request was accepted
     */
    public synchronized boolean bindService(@NonNull Context context, @NonNull ServiceBinder.BindStateListener listener) {
        if (!mBindControllerInit) {
            mBindControllerInit = true;
            mBindController.init(context, mSpeakerManager);
        }
        if (mBindController.bindAcceptable()) {
            return mSpeakerManager.bindService(context, listener);
        }
        return false;
    }

    /**
     * Unbind from the text to speech service
     */
    public synchronized void unbindService() {
        mSpeakerManager.unbindService();
    }

    //---- Speaker Methods ----

    /**
     * Get the language type
     *
     * @return {@link Languages#EN_US} or {@link Languages#ZH_CN}
     * @throws RemoteException
     * @throws VoiceException
     */
    public int getLanguage() throws RemoteException, VoiceException {
        return mSpeakerManager.getLanguage();
    }

    /**
     * Speak a text. One text is spoken at a time.
     *
     * @param text        the text to speak
     * @param ttsListener told when the speech starts, finishes or fails
     * @throws VoiceException if the service is not bound or a text is still being spoken
     * @throws RemoteException
     */
    public void speak(@NonNull String text, @NonNull TtsListener ttsListener) throws VoiceException, RemoteException {
        mSpeakerManager.speak(text, ttsListener);
    }

    /**
     * Stop speaking
     *
     * @throws RemoteException
     * @throws VoiceException
     */
    public void stopSpeak() throws RemoteException, VoiceException {
        mSpeakerManager.stopSpeak();
    }

    /**
     * Block until the text being spoken is finished
     *
     * @param timeout milliseconds
     * @return true if the wait took longer than timeout
     * @throws RemoteException
     */
    public boolean waitForSpeakFinish(long timeout) throws RemoteException {
        return mSpeakerManager.waitForSpeakFinish(timeout);
    }
}
