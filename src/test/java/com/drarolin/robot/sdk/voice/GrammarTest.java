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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {
    /**
     * The JSON of Recognizer.createGrammarConstraint's javadoc.
     */
    static final String JSON = "{\"name\":\"example\",\"slotList\":["
            + "{\"name\":\"testslot1\",\"isOptional\":\"true\",\"word\":[\"a\",\"b\",\"c\"]},"
            + "{\"name\":\"testslot2\",\"isOptional\":\"false\",\"word\":[\"d\",\"e\",\"f\"]}]}";

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Recognizer mRecognizer = Recognizer.getInstance();

    /**
     * Unbinds after every test, so each test's bind starts from an unbound client.
     */
    @After
    public void unbind() {
        mRecognizer.unbindService();
    }

    private void bind() {
        // Binding needs a listener, and this one's lines are never read.
        assertTrue(mRecognizer.bindService(mApplication, new Events()));
        // Delivers the pending connection on the main looper. Without this, later calls would find
        // the client still unbound.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsAddsAndRemovesAGrammarThroughRecognizer() throws Exception {
        VoiceServiceStandIn service = VoiceServiceStandIn.register(mApplication);
        bind();
        GrammarConstraint grammar = mRecognizer.createGrammarConstraint(JSON);
        assertEquals("example", grammar.getName());
        // testslot1 has isOptional "true", so it gives "[a|b|c]". testslot2 has "false", so it
        // gives "(d|e|f)". The slot strings are joined with no separator.
        assertEquals("[a|b|c](d|e|f)", grammar.toGrammarString());

        mRecognizer.addGrammarConstraint(grammar);
        // Adding a grammar sends it to the service, which then knows it by name.
        assertTrue(service.recognition.hasGrammar("example"));
        mRecognizer.removeGrammarConstraint(grammar);
        assertFalse(service.recognition.hasGrammar("example"));
    }

    @Test
    public void refusesIllegalJson() {
        // An empty string raises IllegalArgumentException, while the malformed inputs below raise
        // VoiceException.
        assertThrows(IllegalArgumentException.class, () -> mRecognizer.createGrammarConstraint(""));
        // The cases are text that is not JSON, an object without slotList, a word field that is a
        // string instead of an array, and a number among the words.
        String[] illegal = {
                "not json",
                "{\"name\":\"example\"}",
                JSON.replace("[\"d\",\"e\",\"f\"]", "\"d\""),
                JSON.replace("[\"a\",", "[1,"),
        };
        for (String json : illegal) {
            // The JSON itself is the assertion message, so a failure names the case.
            assertThrows(json, VoiceException.class, () -> mRecognizer.createGrammarConstraint(json));
        }
    }

    @Test
    public void slotsMustBeInTheServiceLanguage() throws Exception {
        VoiceServiceStandIn service = VoiceServiceStandIn.register(mApplication, VoiceServiceStandIn.CLIENT_VERSION, Languages.ZH_CN);
        bind();
        GrammarConstraint english = mRecognizer.createGrammarConstraint(JSON);
        // The English words of testslot1 are refused, and the message names that slot.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> mRecognizer.addGrammarConstraint(english));
        assertTrue(e.getMessage(), e.getMessage().contains("testslot1"));
        // A refused grammar is not sent to the service.
        assertFalse(service.recognition.hasGrammar("example"));

        // A slot is required unless setOptional(true) is called. Only its words matter for the
        // language check.
        Slot chinese = new Slot("greeting");
        chinese.addWordsArray(new String[]{"你好", "机器人"});
        mRecognizer.addGrammarConstraint(new GrammarConstraint("chinese", new ArrayList<>(List.of(chinese))));
        assertTrue(service.recognition.hasGrammar("chinese"));

        // A grammar with no slots raises IllegalArgumentException even while bound.
        assertThrows(IllegalArgumentException.class,
                () -> mRecognizer.addGrammarConstraint(new GrammarConstraint("empty", new ArrayList<>())));
    }

    @Test
    public void checkUtilCharacterRules() {
        // Letters and spaces count as English. Digits, punctuation and accented letters such as
        // "é" do not.
        assertTrue(CheckUtil.isEnChar("Turn left"));
        assertFalse(CheckUtil.isEnChar("a1!"));
        assertFalse(CheckUtil.isEnChar("café"));
        assertTrue(CheckUtil.isCnChar("你好"));
        // A space inside Chinese text fails isCnChar, unlike isEnChar, which allows spaces.
        assertFalse(CheckUtil.isCnChar("你 好"));
        // A slot with no words throws instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> CheckUtil.isEnSlot(new Slot("empty")));
    }

    @Test
    public void grammarSurvivesAParcel() throws Exception {
        GrammarConstraint grammar = mRecognizer.createGrammarConstraint(JSON);
        Parcel parcel = Parcel.obtain();
        grammar.writeToParcel(parcel, 0);
        // Rewinds to the start before reading. Otherwise reading would begin after the written
        // data.
        parcel.setDataPosition(0);
        GrammarConstraint copy = GrammarConstraint.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("example", copy.getName());
        // The slot order survives the Parcel, so index 1 is still testslot2.
        assertEquals("testslot2", copy.getSlotList().get(1).getName());
        assertEquals("[a|b|c](d|e|f)", copy.toGrammarString());
    }
}
