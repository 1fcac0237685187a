package com.drarolin.robot.sdk.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.base.log.Logger;
import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.base.version.VersionMismatchException;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client side of the speech service. It binds by explicit package and class name, checks the
 * service version on connect, and allows one utterance at a time.
 */
class SpeakerManager implements ServiceBinder {
    private static final String TAG = SpeakerManager.class.getSimpleName();

    private Context mContext;
    private boolean isBind = false;

    ISpeaker mISpeaker;

    private ServiceBinder.BindStateListener mListener;

    private TtsListener mTtsListener;

    private volatile boolean isSpeaking;

    /**
     * This is true when no utterance is pending, and waitForSpeakFinish waits on this object until
     * a speech callback, a lost service or a failed speak call sets it back to true. It starts
     * true, so waiting before any speak call returns at once.
     */
    private final AtomicBoolean mSpeakFinishLock = new AtomicBoolean(true);

    private static final String SPEAKER_SERVICE_PACKAGE_NAME = "com.drarolin.robot.coreservice.voiceservice";
    private static final String SPEAKER_SERVICE_CLASS_NAME = "com.drarolin.robot.coreservice.voiceservice.TextToSpeechService";

    /**
     * Monitor the state of the connection to the service
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d(TAG, "The service connected");
            mISpeaker = ISpeaker.Stub.asInterface(service);

            if (null != mISpeaker) {
                mListener.onBind();
            }

            try {
                // call the interface of the remote service
                Version serviceVersion = mISpeaker.getVersion();
                getVersion().check("VersionInfo", serviceVersion);
            } catch (RemoteException e) {
                String error = "Cannot get Speaker Service version, err = " + e.getMessage();
                mListener.onUnbind(error);
                mISpeaker = null;

                Logger.e(TAG, error, e);

            } catch (VersionMismatchException e) {
                // The listener is told through onUnbind, and the binding is released as well.
                String error = "Version mismatch: " + e.getMessage();
                mListener.onUnbind(error);
                mISpeaker = null;

                Logger.e(TAG, "Version mismatch", e);
                unbindService();
            }
        }

        /**
         * Called when a connection to the Service has been lost. This can happen for example if the
         * Service crashed. This does not remove the ServiceConnection itself. Unbind must be called
         * to remove the connection and release system resources.
         *
         * @param className
         */
        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "The service disconnected");
            // The binding stays until unbindService. A lost utterance no longer counts as pending.
            mISpeaker = null;
            isSpeaking = false;
            releaseSpeakFinishLock();
            mListener.onUnbind("The service disconnected.");
        }

    };

    // implement of ITtsListener interface
    private ITtsListener.Stub mITtsListener = new ITtsListener.Stub() {

        @Override
        public void onSpeechStarted(String word) throws RemoteException {
            mTtsListener.onSpeechStarted(word);
        }

        @Override
        public void onSpeechFinished(String word) throws RemoteException {
            // A finish or an error ends the utterance. Both clear isSpeaking so speak accepts new
            // text, and both wake any thread in waitForSpeakFinish.
            isSpeaking = false;
            mTtsListener.onSpeechFinished(word);
            releaseSpeakFinishLock();
        }

        @Override
        public void onSpeechError(String word, String reason) throws RemoteException {
            isSpeaking = false;
            mTtsListener.onSpeechError(word, reason);
            releaseSpeakFinishLock();
        }
    };

    public synchronized boolean bindService(Context context, BindStateListener listener) {
        // Repeated calls while bound return true without rebinding or replacing the listener.
        if (isBind) return true;

        if (null == context) {
            throw new IllegalStateException("The context can not be null!");
        }

        if (null == listener) {
            throw new IllegalStateException("The listener can not be null!");
        }

        // The application context is kept so the binding does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mListener = listener;

        Intent voiceServiceIntent = new Intent();
        voiceServiceIntent.setClassName(SPEAKER_SERVICE_PACKAGE_NAME, SPEAKER_SERVICE_CLASS_NAME);

        // The service is started as well as bound, so it does not stop just because this client
        // unbinds.
        mContext.startService(voiceServiceIntent);
        Logger.d(TAG, "try to connect to the speaker service");
        // This only reports whether the bind request was accepted. The proxy arrives later in
        // onServiceConnected, and until then speak throws.
        isBind = mContext.bindService(voiceServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        return isBind;
    }

    public synchronized void unbindService() {
        Logger.d(TAG, "unbindService");

        if (!isBind) return;

        if (null != mContext) {
            mContext.unbindService(mServiceConnection);
        }

        isBind = false;
        mISpeaker = null;
    }

    public ServiceBinder.BindStateListener getBindStateListener() {
        return mListener;
    }

    /**
     * Any nonzero language code from the service is reported as 1. Only 0 passes through
     * unchanged.
     */
    int getLanguage() throws RemoteException, VoiceException {
        if (null != mISpeaker) {
            int language = mISpeaker.getLanguage();
            if (language == 0) {
                return Languages.EN_US;
            }
            return Languages.ZH_CN;
        } else {
            throw new VoiceException("The tts service disconnected!");
        }
    }

    /**
     * A second call before the finish or error callback throws. The given listener replaces the
     * previous one and receives the callbacks for this text.
     */
    public synchronized void speak(String text, TtsListener ttsListener) throws VoiceException, RemoteException {
        if (null != mISpeaker) {

            if (null == ttsListener) {
                throw new IllegalArgumentException("The TtsListener cannot be null!");
            }

            if (isSpeaking) {
                throw new VoiceException("The speaker is speaking!");
            }

            isSpeaking = true;
            mTtsListener = ttsListener;
            // Pending before the remote call, so a text that ends before speak returns is not
            // waited for again.
            synchronized (mSpeakFinishLock) {
                mSpeakFinishLock.set(false);
            }
            try {
                mISpeaker.speak(text, mITtsListener);
            } catch (RemoteException e) {
                // The service did not take the text, so nothing is pending.
                isSpeaking = false;
                releaseSpeakFinishLock();
                throw e;
            }
        } else {
            throw new VoiceException("The speaker service is disconnected!");
        }
    }

    public void stopSpeak() throws RemoteException, VoiceException {
        if (null != mISpeaker) {
            mISpeaker.stopSpeak();
        } else {
            throw new VoiceException("The speaker service disconnected!");
        }
    }

    /**
     * Blocks until the current utterance ends and returns true if that took longer than timeout
     * milliseconds. For example, with timeout 1000 and a finish at 1500 ms, it returns true.
     */
    public boolean waitForSpeakFinish(long timeout) throws RemoteException {
        boolean timeoutFlag;
        synchronized (mSpeakFinishLock) {
            long current = System.currentTimeMillis();
            while (!mSpeakFinishLock.get()) {
                try {
                    mSpeakFinishLock.wait(timeout);
                } catch (InterruptedException e) {

                }

            }
            timeoutFlag = System.currentTimeMillis() - current > timeout;
        }
        return timeoutFlag;
    }

    /**
     * Mark that no utterance is pending and wake a thread in waitForSpeakFinish.
     */
    private void releaseSpeakFinishLock() {
        synchronized (mSpeakFinishLock) {
            mSpeakFinishLock.set(true);
            mSpeakFinishLock.notify();
        }
    }

    public Version getVersion() {
        // The version passed to the service check is built from the constants in VersionInfo.
        return new Version(VersionInfo.version_channel, VersionInfo.version_name, VersionInfo.version_code, VersionInfo.version_min);
    }

}
