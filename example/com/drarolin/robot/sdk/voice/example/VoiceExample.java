package com.drarolin.robot.sdk.voice.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drarolin.robot.coreservice.voiceservice.VoiceServiceStandIn;
import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.voice.Languages;
import com.drarolin.robot.sdk.voice.Recognizer;
import com.drarolin.robot.sdk.voice.Speaker;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the voice SDK: it binds Recognizer and Speaker, listens for a command of its
 * grammar and answers it aloud. It runs under Robolectric against the voice service stand-in of
 * stubs/, which plays the robot's microphone: mvn -B -q test -Dtest=VoiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {
    /**
     * A required slot "verb" and an optional slot "direction". Required slots become "(...)" and
     * optional ones "[...]", so the grammar reads (go|turn)[left|right]. "turn", "go left" and
     * "turn right" match, but "left" alone does not. isOptional is a real boolean here, which the
     * validator accepts just as it accepts "true" or "false".
     */
    private static final String GRAMMAR = "{\"name\":\"move\",\"slotList\":["
            + "{\"name\":\"verb\",\"isOptional\":false,\"word\":[\"go\",\"turn\"]},"
            + "{\"name\":\"direction\",\"isOptional\":true,\"word\":[\"left\",\"right\"]}]}";

    /**
     * Both getInstance calls return the one shared client of the process. Binding or unbinding
     * them here affects every other user in the same process.
     */
    private final Recognizer mRecognizer = Recognizer.getInstance();
    private final Speaker mSpeaker = Speaker.getInstance();

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The host's part: the robot's voice service, here its stand-in.
        VoiceServiceStandIn service = VoiceServiceStandIn.register(application);

        // One listener is shared by both clients, so each bind and unbind of either client prints
        // through it.
        ServiceBinder.BindStateListener bindStateListener = new ServiceBinder.BindStateListener() {
            @Override
            public void onBind() {
                System.out.println("bound to the voice service");
            }

            @Override
            public void onUnbind(String reason) {
                System.out.println("unbound: " + reason);
            }
        };
        // The first bindService hands this context to the ForegroundBindController. No activity
        // has stopped in this run, so bindAcceptable is true and the request goes to the manager.
        System.out.println("bind Recognizer: " + mRecognizer.bindService(application, bindStateListener));
        System.out.println("bind Speaker: " + mSpeaker.bindService(application, bindStateListener));
        // The connections arrive on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Any language other than EN_US is printed as ZH_CN.
        System.out.println("language: " + (mRecognizer.getLanguage() == Languages.EN_US ? "EN_US" : "ZH_CN"));

        // Parses and checks GRAMMAR locally. Nothing reaches the service until
        // addGrammarConstraint.
        GrammarConstraint grammar = mRecognizer.createGrammarConstraint(GRAMMAR);
        System.out.println("grammar " + grammar.getName() + ": " + grammar.toGrammarString());
        mRecognizer.addGrammarConstraint(grammar);

        mRecognizer.startRecognition(mWakeupListener, mRecognitionListener);
        // 45 is the angle the wake-up word came from, printed as "from 45 degrees".
        service.recognition.wakeup("hello robot", 45);
        // "turn left" fills both slots, so onRecognitionResult fires and starts speaking "OK, turn
        // left".
        service.recognition.hear("turn left");
        // Blocks for at most 5000 ms until that speech finishes. The return value, true when the
        // wait ran past the timeout, is not used here.
        mSpeaker.waitForSpeakFinish(5000);

        mRecognizer.startBeamFormingListen((data, dataLength) ->
                System.out.println("raw audio: " + dataLength + " bytes"));
        // 640 zero bytes. The listener prints the dataLength it is given.
        service.recognition.feed(new byte[640]);
        mRecognizer.stopBeamFormingListen();

        // Recognition is stopped and the grammar removed while still bound, because these calls
        // throw VoiceException once the client is unbound.
        mRecognizer.stopRecognition();
        mRecognizer.removeGrammarConstraint(grammar);
        mRecognizer.unbindService();
        mSpeaker.unbindService();
        System.out.println("stopped and unbound");
    }

    /**
     * Field initializers run when the test instance is built, before run(), so the listener is set
     * by the time startRecognition gets it.
     */
    private final WakeupListener mWakeupListener = new WakeupListener() {
        @Override
        public void onStandby() {
            System.out.println("standby: waiting for the wake-up word");
        }

        @Override
        public void onWakeupResult(WakeupResult wakeupResult) {
            System.out.println("woken up by \"" + wakeupResult.getResult() + "\" from " + wakeupResult.getAngle() + " degrees");
        }

        @Override
        public void onWakeupError(String error) {
            System.out.println("wake-up error: " + error);
        }
    };

    /**
     * mTtsListener is declared below this field but is read only when a result arrives, after
     * construction, so it is no longer null by then.
     */
    private final RecognitionListener mRecognitionListener = new RecognitionListener() {
        @Override
        public void onRecognitionStart() {
            System.out.println("recognition started");
        }

        @Override
        public boolean onRecognitionResult(RecognitionResult recognitionResult) {
            String command = recognitionResult.getRecognitionResult();
            System.out.println("recognized: " + command);
            // speak throws VoiceException when the Speaker is unbound or still speaking a text.
            // The failure is printed rather than thrown out of the callback.
            try {
                mSpeaker.speak("OK, " + command, mTtsListener);
            } catch (Exception e) {
                System.out.println("cannot answer: " + e);
            }
            // Both callbacks hand true back to the service.
            return true;
        }

        @Override
        public boolean onRecognitionError(String error) {
            System.out.println("not recognized: " + error);
            return true;
        }
    };

    private final TtsListener mTtsListener = new TtsListener() {
        @Override
        public void onSpeechStarted(String word) {
            System.out.println("speaking: " + word);
        }

        @Override
        public void onSpeechFinished(String word) {
            System.out.println("spoken: " + word);
        }

        @Override
        public void onSpeechError(String word, String reason) {
            System.out.println("speech error: " + word + " (" + reason + ")");
        }
    };
}
