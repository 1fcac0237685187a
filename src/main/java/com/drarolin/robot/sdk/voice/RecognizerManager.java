/*
 * Connects to a separate recognition service through an explicit Intent and wraps its remote
 * interface for the public Recognizer. bindService starts and binds the service.
 * onServiceConnected stores the proxy in mIRecognizer, reports onBind and then checks the
 * service's version. A failed check, a disconnect or unbindService sets the proxy back to null.
 * Every wrapper except createGrammarConstraint throws VoiceException while the proxy is null, so
 * callers must wait for the bind callback before using them. The caller's listeners are kept in
 * fields and reached through fixed stub objects passed to the service. The stubs read those fields
 * under two locks that stopRecognition also takes.
 */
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
import com.drarolin.robot.sdk.voice.audiodata.IRawDataListener;
import com.drarolin.robot.sdk.voice.audiodata.RawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.grammar.Slot;
import com.drarolin.robot.sdk.voice.recognition.IRecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.IWakeupListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecognizerManager implements ServiceBinder {
    private static final String TAG = RecognizerManager.class.getSimpleName();
    private static final String RECOGNIZER_SERVICE_PACKAGE_NAME = "com.drarolin.robot.coreservice.voiceservice";
    private static final String RECOGNIZER_SERVICE_CLASS_NAME = "com.drarolin.robot.coreservice.voiceservice.RecognitionService";

    private Context mContext;
    /**
     * True from a successful bind request until unbindService. It tracks the binding, not whether
     * the proxy is currently connected.
     */
    private boolean isBind = false;
    private BindStateListener mListener;

    /**
     * Null before the first connection and after a disconnect, an unbind or a failed version
     * check. Every wrapper's null check reads this field.
     */
    IRecognizer mIRecognizer;
    private WakeupListener mWakeupListener;
    final int BIT_RATE = 16;
    final int SAMPLE_RATE = 16000;
    private RecognitionListener mRecognitionListener;
    private RawDataListener mRawDataListener;
    /**
     * Guard mWakeupListener and mRecognitionListener so that stopRecognition's clearing never
     * overlaps a callback's use of the same listener.
     */
    private final Object mLockWakeupListener = new Object();
    private final Object mLockRecognitionListener = new Object();

    @Override
    public synchronized boolean bindService(Context context, BindStateListener bindStateListener) {
        Logger.d(TAG, "RecognizerManager bindService");
        // A second call while bound returns true at once and keeps the first context and listener,
        // so the new listener receives no bind callbacks.
        if(isBind){
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null!");
        }
        if (bindStateListener == null) {
            throw new IllegalArgumentException("The BindStateListener cannot be null!");
        }
        // The application context is stored so the kept reference does not hold on to a
        // shorter-lived component passed by the caller.
        mContext = context.getApplicationContext();
        mListener = bindStateListener;

        Intent intent = new Intent();
        intent.setClassName(RECOGNIZER_SERVICE_PACKAGE_NAME, RECOGNIZER_SERVICE_CLASS_NAME);

        // Starting the service as well as binding it keeps it running as a started service, not
        // only while a client is bound.
        mContext.startService(intent);
        Logger.d(TAG, "try to connect to the recognition service");
        // The result only says the bind request was accepted. The proxy arrives later in
        // onServiceConnected, and until then the wrappers throw VoiceException.
        isBind = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        return isBind;
    }

    @Override
    public synchronized void unbindService() {
        Logger.d(TAG, "unbindService");
        if(!isBind){
            return;
        }
        if (mContext != null) {
            mContext.unbindService(mServiceConnection);
        }
        // With the proxy cleared, every wrapper throws VoiceException until a new bind connects.
        isBind = false;
        mIRecognizer = null;
    }

    @Override
    public BindStateListener getBindStateListener() {
        return mListener;
    }

    //===== Methods of Recognizer wrapper:START =====

    int getLanguage() throws RemoteException, VoiceException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            int language = mIRecognizer.getLanguage();
            // The service's raw value is mapped: 0 becomes EN_US, and any other value, for example
            // 2, becomes ZH_CN, so callers only ever see these two codes.
            if (language == 0) {
                return Languages.EN_US;
            } else {
                return Languages.ZH_CN;
            }
        }
    }

    void beamForming(boolean enable) throws VoiceException, RemoteException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            mIRecognizer.beamForming(enable);
        }
    }

    /**
     * Parses the JSON into slots without contacting the service, so it works before binding. Each
     * slot needs the keys name, isOptional and word. A missing key, a wrong type or bad syntax
     * raises JSONException, which is rethrown as VoiceException with the cause attached. The
     * org.json getBoolean call also accepts the strings "true" and "false".
     */
    GrammarConstraint createGrammarConstraint(String json) throws VoiceException {
        try {
            JSONObject grammarConstraintObject = new JSONObject(json);
            List<Slot> slotList = new ArrayList<>();
            String name = grammarConstraintObject.getString("name");
            JSONArray slotListFromJson = grammarConstraintObject.getJSONArray("slotList");
            int length = slotListFromJson.length();
            for (int i = 0; i < length; i++) {
                JSONObject slotObject = slotListFromJson.getJSONObject(i);
                Slot slot = new Slot(slotObject.getString("name"));
                slot.setOptional(slotObject.getBoolean("isOptional"));
                JSONArray wordListFromJson = slotObject.getJSONArray("word");
                int wordLength = wordListFromJson.length();
                String[] words = new String[wordLength];
                for (int j = 0; j < wordLength; j++) {
                    words[j] = wordListFromJson.getString(j);
                }
                slot.addWordsArray(words);
                slotList.add(slot);
            }
            return new GrammarConstraint(name, slotList);
        } catch (JSONException e) {
            throw new VoiceException("Json illegal, exception: ", e);
        }
    }

    void addGrammarConstraint(GrammarConstraint grammarConstraint) throws VoiceException, RemoteException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            // The service's language chooses the check that every slot must pass. EN_US uses the
            // letters-and-spaces check; any other value uses the Chinese-range check.
            int language = getLanguage();
            Logger.d(TAG,"RecognitionLanguage: " + language);
            List<Slot> slotList = grammarConstraint.getSlotList();
            int size = slotList.size();
            if (size == 0) {
                throw new IllegalArgumentException("Your grammar constraint has no slot!");
            } else {
                boolean legal;
                for (Slot slot : slotList) {
                    if (language == Languages.EN_US) {
                        legal = CheckUtil.isEnSlot(slot);
                    } else {
                        legal = CheckUtil.isCnSlot(slot);
                    }
                    Logger.d(TAG, slot.getName()+ "is a legal slot?:" + legal);
                    // The first failing slot ends the loop with IllegalStateException, so nothing
                    // from the constraint reaches the service. A slot with no words throws
                    // IllegalArgumentException from CheckUtil instead.
                    if (!legal) {
                        throw new IllegalStateException("\"" + slot.getName() + "\" is an illegal slot");
                    }
                }
                mIRecognizer.addGrammarConstraint(grammarConstraint);
            }
        }
    }

    void removeGrammarConstraint(GrammarConstraint grammarConstraint) throws VoiceException, RemoteException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            mIRecognizer.removeGrammarConstraint(grammarConstraint);
        }
    }

    synchronized void startRecognition(WakeupListener wakeUpListener, RecognitionListener recognitionListener) throws VoiceException, RemoteException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else if (wakeUpListener == null) {
            throw new IllegalArgumentException("The WakeupListener cannot be null!");
        } else if (recognitionListener == null) {
            throw new IllegalArgumentException("The RecognitionListener cannot be null!");
        } else {
            // The listeners are stored before the remote start, so the first callback the service
            // sends already finds them. A repeated start replaces the previous pair.
            mWakeupListener = wakeUpListener;
            mRecognitionListener = recognitionListener;

            // The service always receives the same two stub objects; only the listener fields
            // behind them change.
            mIRecognizer.startRecognition(mIWakeupListener, mIRecognitionListener);
        }
    }

    void stopRecognition() throws VoiceException, RemoteException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            // Cleared under the callback locks before the remote stop, so a callback in flight
            // finishes first and later ones are dropped by the null checks in the stubs.
            synchronized (mLockWakeupListener) {
                mWakeupListener = null;
            }
            synchronized (mLockRecognitionListener) {
                mRecognitionListener = null;
            }
            mIRecognizer.stopRecognition();
        }
    }

    void startBeamFormingListen(RawDataListener listener) throws VoiceException, RemoteException{
        if(mIRecognizer == null){
            throw new VoiceException("The voice service disconnected!");
        }else{
            // The same mIRawDataListener stub is passed on every call, so a later start only
            // changes which listener receives the data.
            mRawDataListener = listener;
            mIRecognizer.startBeamFormingListen(mIRawDataListener);
        }
    }

    /**
     * 停止beam forming监听
     */
    void stopBeamFormingListen() throws RemoteException, VoiceException{
        if(mIRecognizer == null){
            throw new VoiceException("The voice service disconnected!");
        }else{
            // Only the service is told to stop; mRawDataListener keeps the last listener.
            mIRecognizer.stopBeamFormingListen();
        }
    }

    void disconnectService() throws RemoteException, VoiceException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        } else {
            mIRecognizer.disconnectService();
        }
    }

    //===== Methods of Recognizer wrapper:END =====

    /**
     * wakeup listener callback
     */
    private IWakeupListener.Stub mIWakeupListener = new IWakeupListener.Stub() {

        @Override
        public void onStandby() throws RemoteException {
            // Calls from the service arrive on binder threads, concurrently with the caller's
            // threads. The lock is held for the whole listener call, so stopRecognition waits
            // until the call returns.
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onStandby();
                }
            }
        }

        @Override
        public void onWakeupResult(WakeupResult wakeupResult) throws RemoteException {
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onWakeupResult(wakeupResult);
                }
            }
        }

        @Override
        public void onWakeupError(String error) throws RemoteException {
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onWakeupError(error);
                }
            }
        }
    };

    /**
     * recognition listener callback
     */
    private IRecognitionListener.Stub mIRecognitionListener = new IRecognitionListener.Stub() {
        @Override
        public void onRecognitionStart() throws RemoteException {
            synchronized (mLockRecognitionListener) {
                if (mRecognitionListener != null) {
                    mRecognitionListener.onRecognitionStart();
                }
            }
        }

        @Override
        public boolean onRecognitionResult(RecognitionResult result) throws RemoteException {
            synchronized (mLockRecognitionListener) {
                // With no listener set, the service receives false; otherwise it receives whatever
                // the listener returns.
                return mRecognitionListener != null && mRecognitionListener.onRecognitionResult(result);
            }
        }

        @Override
        public boolean onRecognitionError(String error) throws RemoteException {
            synchronized (mLockRecognitionListener) {
                // Same rule as onRecognitionResult: the service receives false when no listener is
                // set.
                return mRecognitionListener != null && mRecognitionListener.onRecognitionError(error);
            }
        }
    };

    private IRawDataListener.Stub mIRawDataListener = new IRawDataListener.Stub() {
        @Override
        public void onRawData(byte[] data, final int dataLength) throws RemoteException {
            // Forwards each buffer and its length without a lock to whichever listener the last
            // startBeamFormingListen stored.
            mRawDataListener.onRawData(data, dataLength);
        }
    };

    /**
     * service connection callback
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "service connected");

            // For a remote service, asInterface wraps the binder in a proxy; for one in the same
            // process, it returns the local object.
            mIRecognizer = IRecognizer.Stub.asInterface(service);
            if (mIRecognizer != null) {
                // onBind is reported before the version check, so within this one call a listener
                // can receive onBind and then onUnbind when the check fails.
                mListener.onBind();
            }
            // A RemoteException while fetching the version is reported through onUnbind and clears
            // the proxy but keeps the binding. A version mismatch also calls unbindService.
            try {
                Version serviceVersion = mIRecognizer.getVersion();
                getVersion().check("VersionInfo", serviceVersion);
            } catch (RemoteException re) {
                String error = "Cannot get Recognition Service version, err = " + re.getMessage();
                mListener.onUnbind(error);
                mIRecognizer = null;
                Logger.e(TAG, error, re);
            } catch (VersionMismatchException vme) {
                String error = "Version mismatch: " + vme.getMessage();
                mListener.onUnbind(error);
                mIRecognizer = null;
                Logger.e(TAG, "Version mismatch", vme);
                // The listener has been told, so the binding is released as well.
                unbindService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "service disconnected");
            // The binding stays until unbindService, and Android connects again when the service
            // restarts.
            mListener.onUnbind("The recognition service disconnected!");
            // With the proxy cleared, the wrappers throw VoiceException until onServiceConnected
            // runs again and repeats the version check.
            mIRecognizer = null;
        }
    };


    @Override
    public Version getVersion() {
        // Built from the constants in VersionInfo, whose name and code equal VERSION_NAME and
        // VERSION_CODE in BuildConfig. check compares this against the version the service reports.
        return new Version(VersionInfo.version_channel, VersionInfo.version_name, VersionInfo.version_code, VersionInfo.version_min);
    }
}
