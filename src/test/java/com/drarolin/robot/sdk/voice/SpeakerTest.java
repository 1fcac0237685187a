/*
 * Exercises Speaker and SpeakerManager against two speech services. One is the Speech that
 * VoiceServiceStandIn registers, which finishes each text on a thread of its own after 10 ms per
 * character. The other is a nested binder that finishes each text inside its speak call. The tests
 * check that only one text is spoken at a time, that stopSpeak ends a text with an error event,
 * how waitForSpeakFinish reports whether its timeout was exceeded, and that a lost service, an
 * immediate finish or a failed call leaves no text pending. Binding goes through bind, which idles
 * the main looper so that the connection and its version check happen before speaking.
 */
package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.drarolin.robot.coreservice.voiceservice.VoiceServiceStandIn;
import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Speaker mSpeaker = Speaker.getInstance();
    private final Events mEvents = new Events();

    @After
    public void unbind() {
        mSpeaker.unbindService();
    }

    /**
     * Registers a service that reports the client's version, so binding passes the version check,
     * and returns it so a test can hand its speech binder back to a connection.
     */
    private VoiceServiceStandIn bind(int language) {
        VoiceServiceStandIn service = VoiceServiceStandIn.register(mApplication, VoiceServiceStandIn.CLIENT_VERSION, language);
        assertTrue(mSpeaker.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void speaksOneTextAtATime() throws Exception {
        bind(Languages.EN_US);
        assertEquals(0, mSpeaker.getLanguage());
        mSpeaker.speak("hello robot", mEvents);
        // The first text is still being spoken, so a second speak fails instead of queueing.
        VoiceException e = assertThrows(VoiceException.class, () -> mSpeaker.speak("hello again", mEvents));
        assertEquals("The speaker is speaking!", e.getMessage());
        // Waiting for the end of each text lets the next speak succeed; the events then show each
        // start followed by its finish.
        mSpeaker.waitForSpeakFinish(5000);
        mSpeaker.speak("hello again", mEvents);
        mSpeaker.waitForSpeakFinish(5000);
        assertEquals(List.of("bind", "started hello robot", "finished hello robot",
                "started hello again", "finished hello again"), mEvents.lines);
    }

    @Test
    public void stopEndsTheSpeechWithAnError() throws Exception {
        bind(3);
        assertEquals(1, mSpeaker.getLanguage());
        // A null listener is refused before anything is sent to the service.
        assertThrows(IllegalArgumentException.class, () -> mSpeaker.speak("hello", null));
        mSpeaker.speak("a long text that is stopped", mEvents);
        // Stopping ends the text at once with an error event, so the wait returns false without
        // reaching its timeout.
        mSpeaker.stopSpeak();
        assertFalse(mSpeaker.waitForSpeakFinish(5000));
        // The text's 27 characters take 270 ms in the service; sleeping 400 ms lets that timer run
        // out, and the list proves that a stopped text gets no finish event.
        Thread.sleep(400);
        assertEquals(List.of("bind", "started a long text that is stopped", "error a long text that is stopped"),
                mEvents.lines);
    }

    @Test
    public void waitForSpeakFinishTellsWhetherItTookLongerThanTheTimeout() throws Exception {
        bind(Languages.EN_US);
        mSpeaker.speak("hello robot", mEvents);
        // "hello robot" has 11 characters and takes 110 ms, far beyond the 1 ms timeout, so the
        // wait reports true.
        assertTrue(mSpeaker.waitForSpeakFinish(1));
        mSpeaker.speak("hello robot", mEvents);
        // With a 5000 ms timeout the same text ends in time, so the wait reports false.
        assertFalse(mSpeaker.waitForSpeakFinish(5000));
    }

    @Test
    public void aLostServiceLeavesNoTextPending() throws Exception {
        VoiceServiceStandIn service = bind(Languages.EN_US);
        // Five copies of a 44 character text make 220 characters, or 2200 ms of speech, longer
        // than the 1000 ms wait below.
        mSpeaker.speak("a text that the lost service never finishes ".repeat(5), mEvents);
        ServiceConnection connection = shadowOf(mApplication).getBoundServiceConnections().get(0);
        // Simulates the service process dying while the text is still being spoken.
        connection.onServiceDisconnected(null);
        // false shows the wait did not run into its timeout: losing the service dropped the
        // pending text.
        assertFalse(mSpeaker.waitForSpeakFinish(1000));
        // Reconnecting with the same speech binder must leave the speaker free, so the next speak
        // is accepted instead of being refused as still speaking.
        connection.onServiceConnected(null, service.speech);
        mSpeaker.speak("hello", mEvents);
        mSpeaker.waitForSpeakFinish(5000);
    }

    @Test
    public void noTextIsPendingWhenItEndsBeforeSpeakReturnsOrTheCallFails() throws Exception {
        SpeakerManager manager = new SpeakerManager();
        ServiceThatEndsAtOnce service = new ServiceThatEndsAtOnce();
        // Setting the binder field directly skips binding and the version check.
        manager.mISpeaker = service;
        manager.speak("hello", mEvents);
        // The text finished inside the speak call, so nothing is pending and the wait returns at
        // once.
        assertFalse(waitOnAnotherThread(manager));
        service.dead = true;
        // A failed call must not leave its text pending; otherwise the second speak would be
        // refused as still speaking instead of reaching the dead service again.
        assertThrows(DeadObjectException.class, () -> manager.speak("hello", mEvents));
        assertThrows(DeadObjectException.class, () -> manager.speak("hello", mEvents));
        assertFalse(waitOnAnotherThread(manager));
    }

    /**
     * waitForSpeakFinish ignores interrupts, so a wait that never ends is left on a thread of its
     * own and the test fails after five seconds.
     */
    private static boolean waitOnAnotherThread(SpeakerManager manager) throws Exception {
        FutureTask<Boolean> wait = new FutureTask<>(() -> manager.waitForSpeakFinish(1000));
        Thread thread = new Thread(wait);
        // Daemon, so a wait that never returns cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return wait.get(5, TimeUnit.SECONDS);
    }

    /**
     * A speech service that ends each text before its speak call returns, and fails every call once
     * its process has died.
     */
    private static class ServiceThatEndsAtOnce extends ISpeaker.Stub {
        /**
         * Set by the test to make every later speak throw DeadObjectException.
         */
        boolean dead;

        @Override
        public Version getVersion() {
            return VoiceServiceStandIn.CLIENT_VERSION;
        }

        @Override
        public int getLanguage() {
            return Languages.EN_US;
        }

        @Override
        public void speak(String text, ITtsListener listener) throws RemoteException {
            if (dead) {
                throw new DeadObjectException();
            }
            listener.onSpeechFinished(text);
        }

        @Override
        public void stopSpeak() {
        }
    }

    @Test
    public void speakingNeedsABoundServiceOfAMatchingVersion() {
        // Before any binding, speak fails with VoiceException.
        assertThrows(VoiceException.class, () -> mSpeaker.speak("hello", mEvents));
        // Only the first field differs from CLIENT_VERSION ("BETA" against "STABLE"), and that
        // alone is enough for the client to treat it as a mismatch and unbind.
        VoiceServiceStandIn.register(mApplication, new Version("BETA", "0.5.10", 500010, 500000), Languages.EN_US);
        assertTrue(mSpeaker.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bind", mEvents.lines.get(0));
        assertTrue(mEvents.lines.get(1), mEvents.lines.get(1).startsWith("unbind Version mismatch: "));
        assertThrows(VoiceException.class, () -> mSpeaker.speak("hello", mEvents));
        // No Android binding is left behind after the mismatch.
        assertTrue(shadowOf(mApplication).getBoundServiceConnections().isEmpty());
    }
}
