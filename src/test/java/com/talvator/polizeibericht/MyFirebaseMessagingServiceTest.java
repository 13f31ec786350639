/*
 * Simulates push delivery by building MyFirebaseMessagingService and calling handleIntent with an
 * intent shaped like the receive broadcast. A message without key_fcm_url leaves the preferences
 * untouched. A message with it is kept until the next start, where StartActivityTest's helpers
 * launch the start screen and find the payload dialog. Confirming that dialog starts the list and
 * then a VIEW intent for the URL.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message is stored and shown as a dialog at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Static, so the ids stay distinct across every call in the same test run.
     */
    private static int messageCount;

    /** Delivers a message as FirebaseInstanceIdReceiver hands it to the service. */
    private static void deliver(String url) {
        // The gcm.n.* extras form a notification payload carrying the title and body that the
        // dialog shows later.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123456789012")
                .putExtra("google.message_id", "0:test" + (++messageCount)) // the library drops seen ids
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Polizeimeldung")
                .putExtra("gcm.n.body", "Unfall auf der A8");
        if (url != null) intent.putExtra("key_fcm_url", url);
        // The service is only created and then given the intent directly, with no broadcast or
        // binding involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(intent);
        // Work the service posted to the main thread runs before the caller checks the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageWithUrlIsStoredAndShownAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Turning off the first-run flag lets the later start show the payload dialog instead of
        // first-run handling.
        StartActivityTest.prefs(app).edit().putBoolean(app.getString(R.string.config_key_first_run_v5), false).commit();
        deliver(null);
        // The only key present is the one written above, so a message without a URL stored
        // nothing.
        assertEquals(Collections.singleton(app.getString(R.string.config_key_first_run_v5)),
                StartActivityTest.prefs(app).getAll().keySet());   // nothing stored

        deliver("https://example.org/meldung/42");
        Activity start = StartActivityTest.launch(null);
        StartActivityTest.payloadDialog("Polizeimeldung", "Unfall auf der A8")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list activity starts first, followed by a VIEW intent for the stored URL.
        assertEquals(Arrays.asList(".MeldungListActivity", Intent.ACTION_VIEW + " https://example.org/meldung/42"),
                StartActivityTest.started(start));
    }
}
