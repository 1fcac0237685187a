package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.drarolin.robot.coreservice.voiceservice.VoiceServiceStandIn;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.grammar.Slot;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Recognizer mRecognizer = Recognizer.getInstance();
    private final Events mEvents = new Events();

    @After
    public void unbind() {
        mRecognizer.unbindService();
    }

    private VoiceServiceStandIn bind() {
        VoiceServiceStandIn service = VoiceServiceStandIn.register(mApplication);
        assertTrue(mRecognizer.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the "bind" line written by onBind, so expectations list only recognition events.
        mEvents.lines.clear();
        return service;
    }

    @Test
    public void wakesUpAndRecognizesUtterancesOfTheGrammar() throws Exception {
        VoiceServiceStandIn service = bind();
        Slot verb = new Slot("verb");
        verb.addWordsArray(new String[]{"go", "turn"});
        Slot direction = new Slot("direction");
        direction.setOptional(true);
        direction.addWordsArray(new String[]{"left", "right"});
        // The grammar (go|turn)[left|right]. The verb is required and the direction is optional.
        mRecognizer.addGrammarConstraint(new GrammarConstraint("move", new ArrayList<>(List.of(verb, direction))));

        // The same Events serves as wake-up and recognition listener, so both kinds of events land
        // in one ordered list.
        mRecognizer.startRecognition(mEvents, mEvents);
        service.recognition.wakeup("hello robot", 90);
        service.recognition.hear("turn left");
        // "go" alone matches because the direction slot is optional.
        service.recognition.hear("go");
        // "left" alone misses the required verb, so it gives "start" then "error".
        service.recognition.hear("left");
        mRecognizer.stopRecognition();
        // After stopRecognition, neither this wake-up nor the next utterance is recorded.
        service.recognition.wakeup("hello robot", 0);
        service.recognition.hear("go");

        // One wake-up is followed by three utterances, each opening with "start". Nothing from
        // after the stop appears.
        assertEquals(List.of("standby", "wakeup hello robot 90", "start", "result turn left",
                "start", "result go", "start", "error"), mEvents.lines);
    }

    @Test
    public void rawAudioReachesTheListenerUntilStopped() throws Exception {
        VoiceServiceStandIn service = bind();
        // beamForming only switches the service's state and records no event.
        mRecognizer.beamForming(true);
        assertTrue(service.recognition.isBeamForming());
        mRecognizer.beamForming(false);
        assertFalse(service.recognition.isBeamForming());

        mRecognizer.startBeamFormingListen(mEvents);
        service.recognition.feed(new byte[]{1, 2, 3});
        mRecognizer.stopBeamFormingListen();
        // Audio fed after stopBeamFormingListen no longer reaches the listener.
        service.recognition.feed(new byte[]{4});
        // The dataLength reported is 3, the number of fed bytes.
        assertEquals(List.of("raw [1, 2, 3] 3"), mEvents.lines);
    }

    @Test
    public void callsNeedABindAndListeners() throws Exception {
        // Unbound, every call below throws VoiceException.
        assertThrows(VoiceException.class, () -> mRecognizer.startRecognition(mEvents, mEvents));
        assertThrows(VoiceException.class, mRecognizer::stopRecognition);
        assertThrows(VoiceException.class, () -> mRecognizer.beamForming(true));
        assertThrows(VoiceException.class, () -> mRecognizer.startBeamFormingListen(mEvents));
        assertThrows(VoiceException.class, mRecognizer::stopBeamFormingListen);
        // Even an empty GrammarConstraint gives VoiceException here, not the
        // IllegalArgumentException seen for an empty grammar when bound.
        assertThrows(VoiceException.class, () -> mRecognizer.addGrammarConstraint(new GrammarConstraint()));
        assertThrows(VoiceException.class, () -> mRecognizer.removeGrammarConstraint(new GrammarConstraint()));

        bind();
        // Once bound, a null listener in either position raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mRecognizer.startRecognition(null, mEvents));
        assertThrows(IllegalArgumentException.class, () -> mRecognizer.startRecognition(mEvents, null));
    }

    @Test
    public void resultsSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        // Both objects are written one after the other into the same Parcel.
        new WakeupResult("hello robot", 270).writeToParcel(parcel, 0);
        new RecognitionResult("turn left", 80).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Each CREATOR reads exactly what its writeToParcel wrote, so the reads must follow the
        // write order. The second read starts where the first ended.
        WakeupResult wakeup = WakeupResult.CREATOR.createFromParcel(parcel);
        RecognitionResult recognition = RecognitionResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("hello robot", wakeup.getResult());
        assertEquals(270, wakeup.getAngle());
        assertEquals("turn left", recognition.getRecognitionResult());
        // 80 comes back as the confidence, and 270 above comes back as the wake-up angle.
        assertEquals(80, recognition.getConfidence());
    }
}
