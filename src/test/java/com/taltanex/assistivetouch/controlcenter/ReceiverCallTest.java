/*
 * Robolectric tests that destroying Easy_Touch_Service sends a broadcast after which the service
 * is started again, that a boot-completed broadcast starts it, and that Receiver_Call ignores
 * other actions. Both start checks share one helper, which runs pending main-looper work before
 * reading the next recorded service start.
 */
package com.taltanex.assistivetouch.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertServiceRestarted() {
        // Broadcast delivery is queued on the main looper, so that work must run before the start
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Easy_Touch_Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceEnd_broadcastsAndTheReceiverStartsItAgain() {
        Robolectric.buildService(Easy_Touch_Service.class).create().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.droidudes.easytouch".equals(intent.getAction())));
        assertServiceRestarted();
    }

    @Test
    public void bootCompleted_startsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceRestarted();
    }

    @Test
    public void otherActions_startNothing() {
        // Calls onReceive directly, so no broadcast dispatch is involved.
        new Receiver_Call().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
