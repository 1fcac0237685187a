package com.drarolin.robot.sdk.voice;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.drarolin.robot.sdk.base.bind.BindController;
import com.drarolin.robot.sdk.base.bind.ForegroundBindController;
import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.voice.audiodata.RawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;

/**
 * This class provide the capacities of voice recognition
 */
public class Recognizer {

    /**
     * Every public call is passed to this manager, which holds the binding and the listener state.
     */
    private RecognizerManager mRecognizerManager;

    private BindController mBindController;
    /**
     * Set on the first bindService, so the controller keeps the context from that first call.
     */
    private boolean mBindControllerInit;

    /**
     * One instance per process, created lazily under the class lock.
     */
    private static Recognizer mRecognizer;

    private Recognizer() {
        mBindController = new ForegroundBindController();
        mRecognizerManager = new RecognizerManager();
    }

    /**
     * Singleton instance for the recognizer
     *
     * @return the shared recognizer
     */
    public synchronized static Recognizer getInstance() {
        if (mRecognizer == null) {
            mRecognizer = new Recognizer();
        }
        return mRecognizer;
    }

    /**
     * Bind to the voice service
     *
     * @param context
     * @param listener
     * @return true if the bind request was accepted
     */
    public synchronized boolean bindService(@NonNull Context context, @NonNull ServiceBinder.BindStateListener listener) {
        // init runs only once. Later calls reuse the controller even when they pass a different
        // context.
        if (!mBindControllerInit) {
            mBindControllerInit = true;
            mBindController.init(context, mRecognizerManager);
        }
        // When the controller refuses, no bind is attempted and false is returned.
        if (mBindController.bindAcceptable()) {
            return mRecognizerManager.bindService(context, listener);
        }
        return false;
    }

    /**
     * Unbind from voice service
     */
    public synchronized void unbindService() {
        // Only the manager is unbound. The controller stays initialised, so a later bindService
        // skips init.
        mRecognizerManager.unbindService();
    }

    //---- Recognizer Methods ----

    /**
     * Get the language type
     *
     * @return {@link Languages#EN_US} or {@link Languages#ZH_CN}
     * @throws RemoteException
     * @throws VoiceException
     */
    public int getLanguage() throws RemoteException, VoiceException {
        return mRecognizerManager.getLanguage();
    }

    /**
     * Enable or disable beam forming on the voice service
     *
     * @param enable true to enable, false to disable
     * @throws VoiceException
     * @throws RemoteException
     */
    public void beamForming(boolean enable) throws VoiceException, RemoteException {
        mRecognizerManager.beamForming(enable);
    }

    /**
     * Create a grammar constraint for voice recognition based on the json data structure
     * {
     * "name":"example",
     * "slotList":[{
     * "name":"testslot1",
     * "isOptional":"true",
     * "word":["a","b","c"]
     * },{
     * "name":"testslot2",
     * "isOptional":"false",
     * "word":["d","e","f"]
     * }]
     * }
     *
     * @param json json data
     * @return the created grammar constraint
     * @throws VoiceException
     */
    public GrammarConstraint createGrammarConstraint(@NonNull String json) throws VoiceException {
        // Empty input is an argument error, not a VoiceException. A null json throws
        // NullPointerException here.
        if (json.isEmpty() || json.equals("")) {
            throw new IllegalArgumentException("The input parameter cannot be empty!");
        }
        // Structure is validated before parsing. Parse errors inside the manager are still wrapped
        // as VoiceException.
        GrammarJsonValidator grammarJsonValidator = new GrammarJsonValidator();
        if (!grammarJsonValidator.validate(json)) {
            throw new VoiceException("The input JSON character string is illegal!");
        }
        return mRecognizerManager.createGrammarConstraint(json);
    }

    /**
     * Add a grammar constraint to the voice service
     *
     * @param grammarConstraint
     * @throws VoiceException
     * @throws RemoteException
     */
    public void addGrammarConstraint(@NonNull GrammarConstraint grammarConstraint) throws VoiceException, RemoteException {
        // The manager checks the slot language against the service language at the time of this
        // call.
        mRecognizerManager.addGrammarConstraint(grammarConstraint);
    }

    /**
     * Remove a grammar constraint which has been added to the service
     *
     * @param grammarConstraint
     * @throws VoiceException
     * @throws RemoteException
     */
    public void removeGrammarConstraint(@NonNull GrammarConstraint grammarConstraint) throws VoiceException, RemoteException {
        mRecognizerManager.removeGrammarConstraint(grammarConstraint);
    }

    /**
     * Start wakeup and voice recognition
     *
     * @param wakeupListener      wakeup listener
     * @param recognitionListener Recognize the results of the callback interface
     * @throws VoiceException
     * @throws RemoteException
     */
    public void startRecognition(@NonNull WakeupListener wakeupListener, @NonNull RecognitionListener recognitionListener) throws VoiceException, RemoteException {
        mRecognizerManager.startRecognition(wakeupListener, recognitionListener);
    }

    /**
     * Stop recognition of voice
     *
     * @throws VoiceException
     * @throws RemoteException
     */
    public void stopRecognition() throws VoiceException, RemoteException {
        mRecognizerManager.stopRecognition();
    }

    /**
     * Start listening for raw audio data
     *
     * @param listener raw audio data callback interface
     * @throws VoiceException
     * @throws RemoteException
     */
    public void startBeamFormingListen(@NonNull RawDataListener listener) throws VoiceException, RemoteException {
        mRecognizerManager.startBeamFormingListen(listener);
    }

    /**
     * Stop to listen the voice
     *
     * @throws RemoteException
     * @throws VoiceException
     */
    public void stopBeamFormingListen() throws RemoteException, VoiceException {
        mRecognizerManager.stopBeamFormingListen();
    }
}
