/*
 * Stand-in for the robot's voice service, a host these machines lack. Test sources only: it is
 * registered with Robolectric under the two components that the SDK binds to, reports the version
 * and language it was given, and lets the caller play the microphone (wakeup, hear, feed).
 */
package com.drarolin.robot.coreservice.voiceservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.IRecognizer;
import com.drarolin.robot.sdk.voice.ISpeaker;
import com.drarolin.robot.sdk.voice.Languages;
import com.drarolin.robot.sdk.voice.audiodata.IRawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.recognition.IRecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.IWakeupListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoiceServiceStandIn {
    /**
     * The client's own version, which the service reports unless told otherwise.
     */
    public static final Version CLIENT_VERSION = new Version("STABLE", "0.5.10", 500010, 500000);
    private static final String PACKAGE_NAME = "com.drarolin.robot.coreservice.voiceservice";
    /**
     * Speech takes this long for each character of the text.
     */
    private static final long MS_PER_CHAR = 10;

    private final Version mVersion;
    private final int mLanguage;
    public final Recognition recognition = new Recognition();
    public final Speech speech = new Speech();

    private VoiceServiceStandIn(Version version, int language) {
        mVersion = version;
        mLanguage = language;
    }

    /**
     * Register a service that reports the client's version and English.
     */
    public static VoiceServiceStandIn register(Application application) {
        return register(application, CLIENT_VERSION, Languages.EN_US);
    }

    /**
     * Register a service under both components that the SDK binds to.
     */
    public static VoiceServiceStandIn register(Application application, Version version, int language) {
        VoiceServiceStandIn service = new VoiceServiceStandIn(version, language);
        // As on Android, an explicit unbind gets no onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        serve(application, "RecognitionService", service.recognition);
        serve(application, "TextToSpeechService", service.speech);
        return service;
    }

    private static void serve(Application application, String className, IBinder binder) {
        ComponentName component = new ComponentName(PACKAGE_NAME, PACKAGE_NAME + "." + className);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    /**
     * The recognition service: keeps grammars by name and the listeners the client started.
     */
    public final class Recognition extends IRecognizer.Stub {
        private final Map<String, GrammarConstraint> mGrammars = new LinkedHashMap<>();
        private boolean mBeamForming;
        private IWakeupListener mWakeupListener;
        private IRecognitionListener mRecognitionListener;
        private IRawDataListener mRawDataListener;

        @Override
        public Version getVersion() {
            return mVersion;
        }

        @Override
        public int getLanguage() {
            return mLanguage;
        }

        @Override
        public void beamForming(boolean enable) {
            mBeamForming = enable;
        }

        public boolean isBeamForming() {
            return mBeamForming;
        }

        @Override
        public void addGrammarConstraint(GrammarConstraint grammarConstraint) {
            mGrammars.put(grammarConstraint.getName(), grammarConstraint);
        }

        @Override
        public void removeGrammarConstraint(GrammarConstraint grammarConstraint) {
            mGrammars.remove(grammarConstraint.getName());
        }

        public boolean hasGrammar(String name) {
            return mGrammars.containsKey(name);
        }

        @Override
        public void startRecognition(IWakeupListener wakeupListener, IRecognitionListener recognitionListener) throws RemoteException {
            mWakeupListener = wakeupListener;
            mRecognitionListener = recognitionListener;
            wakeupListener.onStandby();
        }

        @Override
        public void stopRecognition() {
            mWakeupListener = null;
            mRecognitionListener = null;
        }

        @Override
        public void startBeamFormingListen(IRawDataListener listener) {
            mRawDataListener = listener;
        }

        @Override
        public void stopBeamFormingListen() {
            mRawDataListener = null;
        }

        @Override
        public void disconnectService() {
            stopRecognition();
            stopBeamFormingListen();
        }

        /**
         * The wake-up word is heard from the given angle.
         */
        public void wakeup(String word, int angle) throws RemoteException {
            if (mWakeupListener != null) {
                mWakeupListener.onWakeupResult(new WakeupResult(word, angle));
            }
        }

        /**
         * An utterance is heard: a result when an added grammar accepts it, else an error.
         */
        public void hear(String utterance) throws RemoteException {
            IRecognitionListener listener = mRecognitionListener;
            if (listener == null) {
                return;
            }
            listener.onRecognitionStart();
            for (GrammarConstraint grammar : mGrammars.values()) {
                if (accepts(grammar.toGrammarString(), utterance)) {
                    RecognitionResult result = new RecognitionResult();
                    result.setRecognitionResult(utterance);
                    listener.onRecognitionResult(result);
                    return;
                }
            }
            listener.onRecognitionError("No grammar accepts \"" + utterance + "\"");
        }

        /**
         * Raw audio reaches the listener of startBeamFormingListen.
         */
        public void feed(byte[] data) throws RemoteException {
            if (mRawDataListener != null) {
                mRawDataListener.onRawData(data, data.length);
            }
        }

        /**
         * Match the words of the utterance against an ASR grammar string such as
         * "(go|turn)[left|right]": slots in order, "(...)" required, "[...]" optional.
         */
        private static boolean accepts(String grammar, String utterance) {
            StringBuilder regex = new StringBuilder();
            Matcher slot = Pattern.compile("([(\\[])([^)\\]]*)[)\\]]").matcher(grammar);
            while (slot.find()) {
                StringBuilder words = new StringBuilder();
                for (String word : slot.group(2).split("\\|")) {
                    words.append(words.length() == 0 ? "" : "|").append(Pattern.quote(words(word)));
                }
                regex.append("(?:").append(words).append(")").append(slot.group(1).equals("[") ? "?" : "");
            }
            return words(utterance).matches(regex.toString());
        }

        /**
         * Each word with one space before it, e.g. " turn left".
         */
        private static String words(String text) {
            return (" " + text).replaceAll("\\s+", " ").replaceAll(" $", "");
        }
    }

    /**
     * The text to speech service: speaks one text at a time, finishing on its own thread.
     */
    public final class Speech extends ISpeaker.Stub {
        /**
         * Counts speak calls, so a stopped text's thread does not finish a later one.
         */
        private int mUtterance;
        private String mText;
        private ITtsListener mListener;

        @Override
        public Version getVersion() {
            return mVersion;
        }

        @Override
        public int getLanguage() {
            return mLanguage;
        }

        @Override
        public void speak(final String text, final ITtsListener listener) throws RemoteException {
            final int utterance;
            synchronized (this) {
                utterance = ++mUtterance;
                mText = text;
                mListener = listener;
            }
            listener.onSpeechStarted(text);
            new Thread(() -> {
                try {
                    Thread.sleep(MS_PER_CHAR * text.length());
                    if (end(utterance)) {
                        listener.onSpeechFinished(text);
                    }
                } catch (InterruptedException | RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
        }

        @Override
        public void stopSpeak() throws RemoteException {
            ITtsListener listener;
            String text;
            synchronized (this) {
                listener = mListener;
                text = mText;
                if (!end(mUtterance)) {
                    return;
                }
            }
            listener.onSpeechError(text, "Stopped");
        }

        /**
         * @return true if the given text was still being spoken, which it no longer is
         */
        private synchronized boolean end(int utterance) {
            if (mListener == null || utterance != mUtterance) {
                return false;
            }
            mListener = null;
            return true;
        }
    }
}
