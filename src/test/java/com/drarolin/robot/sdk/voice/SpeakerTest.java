package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drarolin.robot.coreservice.voiceservice.VoiceServiceStandIn;
import com.drarolin.robot.sdk.base.version.Version;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Speaker mSpeaker = Speaker.getInstance();
    private final Events mEvents = new Events();

    @After
    public void unbind() {
        mSpeaker.unbindService();
    }

    private void bind(int language) {
        VoiceServiceStandIn.register(mApplication, VoiceServiceStandIn.CLIENT_VERSION, language);
        assertTrue(mSpeaker.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speaksOneTextAtATime() throws Exception {
        bind(Languages.EN_US);
        assertEquals(0, mSpeaker.getLanguage());
        mSpeaker.speak("hello robot", mEvents);
        VoiceException e = assertThrows(VoiceException.class, () -> mSpeaker.speak("hello again", mEvents));
        assertEquals("The speaker is speaking!", e.getMessage());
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
        assertThrows(IllegalArgumentException.class, () -> mSpeaker.speak("hello", null));
        mSpeaker.speak("a long text that is stopped", mEvents);
        mSpeaker.stopSpeak();
        assertFalse(mSpeaker.waitForSpeakFinish(5000));
        Thread.sleep(400);
        assertEquals(List.of("bind", "started a long text that is stopped", "error a long text that is stopped"),
                mEvents.lines);
    }

    @Test
    public void waitForSpeakFinishTellsWhetherItTookLongerThanTheTimeout() throws Exception {
        bind(Languages.EN_US);
        mSpeaker.speak("hello robot", mEvents);
        assertTrue(mSpeaker.waitForSpeakFinish(1));
        mSpeaker.speak("hello robot", mEvents);
        assertFalse(mSpeaker.waitForSpeakFinish(5000));
    }

    @Test
    public void speakingNeedsABoundServiceOfAMatchingVersion() {
        assertThrows(VoiceException.class, () -> mSpeaker.speak("hello", mEvents));
        VoiceServiceStandIn.register(mApplication, new Version("BETA", "0.5.10", 500010, 500000), Languages.EN_US);
        assertTrue(mSpeaker.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bind", mEvents.lines.get(0));
        assertTrue(mEvents.lines.get(1), mEvents.lines.get(1).startsWith("unbind Version mismatch: "));
        assertThrows(VoiceException.class, () -> mSpeaker.speak("hello", mEvents));
        assertTrue(shadowOf(mApplication).getBoundServiceConnections().isEmpty());
    }
}
