/*
 * Feeds push intents to the two messaging services and checks what they open. A Firebase message
 * with a notification starts a dialog screen coloured from its data, while a data-only message or
 * a new token starts nothing. A GCM broadcast starts an intent service under a wake lock, which
 * the service releases once it has handled the intent.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.com.adelfia.Core.Messaging.GCMNotificationIntentService;
import com.lanbevo.com.adelfia.Core.Messaging.GestioneMessaggistica;
import com.lanbevo.com.adelfia.Service.Notifiche.NotificaRicevutaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class MessagingTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service with the intent and runs one start command (flags 0, start id 1), so the
     * intent is handled at once.
     */
    private void deliver(Intent intent) {
        Robolectric.buildService(GestioneMessaggistica.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageWithNotificationOpensItsDialog() {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Allerta arancione")
                .putExtra("gcm.notification.body", "Scuole chiuse domani.")
                .putExtra("bgcolor", "#E65100").putExtra("textcolor", "#FFFFFF"));
        // The screen is started from a service, so it needs FLAG_ACTIVITY_NEW_TASK, which the next
        // assertion checks.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificaRicevutaActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building the screen from the started intent carries the title, body and colours into it.
        NotificaRicevutaActivity screen = Robolectric.buildActivity(NotificaRicevutaActivity.class, started).setup().get();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allerta arancione", d.getTitleView().getText().toString());
        assertEquals("Scuole chiuse domani.", d.getContentView().getText().toString());
        // The bgcolor extra paints the area around the dialog's title.
        assertEquals(Color.parseColor("#E65100"), ((ColorDrawable) ((View) d.getTitleView().getParent()).getBackground()).getColor());
        // Pressing the positive button finishes the screen itself.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dataOnlyMessageAndNewTokenOpenNothing() {
        // Without notification title and body no screen starts, and a new token starts none
        // either.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("bgcolor", "#E65100"));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-device"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gcmBroadcastStartsTheServiceUnderAWakeLockThatItReleases() {
        // An ordered broadcast with the package category; the main looper is idled so the receiver
        // runs before the checks.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.lanbevo.com.adelfia").putExtra("message", "ciao"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("ciao", started.getStringExtra("message"));
        // The receiver holds the latest wake lock while the service is pending, and handling the
        // intent releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
        assertFalse(lock.isHeld());
    }
}
