/*
 * Checks how Recognizer and RecognizerManager bind to the voice service that VoiceServiceStandIn
 * registers with Robolectric, and how they let it go. Each test registers a service, binds, and
 * idles the main looper so that Robolectric delivers the connection. Callbacks land in mEvents as
 * lines such as "bind" or "unbind <reason>", and the tests compare them in order. The singleton
 * Recognizer is unbound after every test. The third test drives a ForegroundBindController through
 * activity lifecycles and unbinds its own manager.
 */
package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.drarolin.robot.coreservice.voiceservice.VoiceServiceStandIn;
import com.drarolin.robot.sdk.base.bind.ForegroundBindController;
import com.drarolin.robot.sdk.base.version.Version;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognizerBindTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Events mEvents = new Events();
    private final Recognizer mRecognizer = Recognizer.getInstance();

    @After
    public void unbind() {
        mRecognizer.unbindService();
    }

    @Test
    public void bindsAnswersFromTheServiceAndUnbinds() throws Exception {
        VoiceServiceStandIn.register(mApplication, VoiceServiceStandIn.CLIENT_VERSION, 7);
        assertTrue(mRecognizer.bindService(mApplication, mEvents));
        // bindService only asks for the binding; onServiceConnected, and with it the "bind" event
        // and the version check, runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("bind"), mEvents.lines);
        assertEquals(Languages.ZH_CN, mRecognizer.getLanguage());

        mRecognizer.unbindService();
        // After an explicit unbind the recognizer has no service left, so queries fail with
        // VoiceException instead of reaching the old binder.
        assertThrows(VoiceException.class, mRecognizer::getLanguage);
    }

    @Test
    public void versionMismatchUnbinds() {
        // The service reports 0.4.0, which differs from CLIENT_VERSION, so the client first sees
        // the connection and then drops it itself.
        VoiceServiceStandIn.register(mApplication, new Version("STABLE", "0.4.0", 400000, 400000), Languages.EN_US);
        assertTrue(mRecognizer.bindService(mApplication, mEvents));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bind", mEvents.lines.get(0));
        assertTrue(mEvents.lines.get(1), mEvents.lines.get(1).startsWith("unbind Version mismatch: "));
        assertThrows(VoiceException.class, mRecognizer::getLanguage);
        // The mismatch must also release the Android binding, not only stop answering calls.
        assertTrue(shadowOf(mApplication).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void foregroundControllerUnbindsInBackgroundAndBindsAgain() throws Exception {
        VoiceServiceStandIn.register(mApplication);
        RecognizerManager manager = new RecognizerManager();
        ForegroundBindController controller = new ForegroundBindController();
        controller.init(mApplication, manager);
        // With no activity started yet the controller still allows binding.
        assertTrue(controller.bindAcceptable());
        manager.bindService(mApplication, mEvents);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // One of two started activities stops; the other keeps the app in the foreground, so the
        // binding stays.
        first.pause().stop();
        assertTrue(controller.bindAcceptable());
        assertEquals(Languages.EN_US, manager.getLanguage());

        second.pause().stop();
        // With both activities stopped the controller refuses binding and the manager is unbound;
        // no "unbind" line is recorded for this, as the event list below shows.
        assertFalse(controller.bindAcceptable());
        assertThrows(VoiceException.class, manager::getLanguage);

        // Restarting one activity brings the app back, and the controller binds again, which
        // yields the second "bind" event.
        first.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.bindAcceptable());
        assertEquals(List.of("bind", "bind"), mEvents.lines);
        assertEquals(Languages.EN_US, manager.getLanguage());
        // manager is a fresh RecognizerManager, not the singleton, so the @After method does not
        // cover it.
        manager.unbindService();
    }
}
