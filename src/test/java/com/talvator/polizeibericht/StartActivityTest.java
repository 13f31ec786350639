/*
 * Checks where StartActivity sends each launch: the intro on a first run, the list later, a
 * payload dialog when prefs hold a stored notification, and the list plus a browser view for a
 * push URL extra. Each test launches through launch(), which starts StartActivity from the
 * package's launcher intent and drains the main looper. started() then reads, in start order, what
 * the activity started, and payloadDialog() checks the newest dialog. Prefs written by one launch
 * stay visible to the next launch in the same test, and the intro test builds Intro from the
 * intent StartActivity started.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start routing and the intro, each from the app's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Mode 0 is MODE_PRIVATE. The tests write keys to the same named file and then launch.
     */
    static SharedPreferences prefs(Application app) {
        return app.getSharedPreferences(app.getString(R.string.pref_filename), 0);
    }

    static Activity launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest; otherwise this is null. putExtras merges the
        // given extras into the launcher intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) intent.putExtras(extras);
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Runs work posted to the main looper, so routing and dialogs are done before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the activity started since the last call, in start order. */
    static List<String> started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // getNextStartedActivity pops the newest start and removes it, so inserting at index 0
        // restores start order. For starts list then VIEW, it pops VIEW and then list, giving
        // [list, VIEW]. The next call sees only later starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {   // newest first
            started.add(0, i.getComponent() != null ? i.getComponent().getShortClassName()
                    : i.getAction() + " " + i.getDataString());
        }
        return started;
    }

    /** Shows the stored payload's dialog with title and message; returns it. */
    static AlertDialog payloadDialog(String title, String message) {
        // Throws if no dialog was shown or if the latest one is not an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void firstRunShowsTheIntroLaterStartsTheList() {
        Activity first = launch(null);
        assertEquals(Arrays.asList(".Intro"), started(first));
        assertTrue(first.isFinishing());

        // Relies on the first launch having left prefs in a non-first-run state.
        Activity later = launch(null);
        assertEquals(Arrays.asList(".MeldungListActivity"), started(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void storedPayloadShowsItsDialogOpenStartsListAndUrlCancelTheList() {
        // Runs the same stored payload once per button; the prefs are written again each round,
        // because the launch removes the URL key (see the check below).
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // first_run_v5 false skips the intro path. commit() writes synchronously, so the
            // launch sees the values.
            prefs(app).edit().putBoolean(app.getString(R.string.config_key_first_run_v5), false)
                    .putString(app.getString(R.string.config_key_fcm_payload_title), "Unfall")
                    .putString(app.getString(R.string.config_key_fcm_payload_msg), "A3 gesperrt")
                    .putString(app.getString(R.string.config_key_fcm_payload_url), "https://example.org/42")
                    .commit();
            Activity start = launch(null);
            // While the dialog shows, nothing has been started yet.
            assertEquals(Arrays.asList(), started(start));
            AlertDialog dialog = payloadDialog("Unfall", "A3 gesperrt");
            // The stored URL is gone as soon as the dialog shows, before any button is pressed.
            assertFalse(prefs(app).contains(app.getString(R.string.config_key_fcm_payload_url)));

            // Positive gives the list and then a VIEW of the URL; negative gives only the list.
            // Either way the activity finishes.
            dialog.getButton(which).performClick();
            assertEquals(which == DialogInterface.BUTTON_POSITIVE
                    ? Arrays.asList(".MeldungListActivity", Intent.ACTION_VIEW + " https://example.org/42")
                    : Arrays.asList(".MeldungListActivity"), started(start));
            assertTrue(start.isFinishing());
        }
    }

    @Test
    public void pushUrlExtraOpensTheListAndTheUrl() {
        prefs(app).edit().putBoolean(app.getString(R.string.config_key_first_run_v5), false).commit();
        // Passes the URL under the literal key key_fcm_url. No payload is stored, so no dialog is
        // expected.
        Intent extras = new Intent().putExtra("key_fcm_url", "https://example.org/7");
        Activity start = launch(extras);
        assertEquals(Arrays.asList(".MeldungListActivity", Intent.ACTION_VIEW + " https://example.org/7"),
                started(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void introPagesThroughItsSlidesAndDoneOpensTheList() {
        // Fresh prefs make this launch start Intro, and that exact intent is used to build Intro.
        Intent toIntro = shadowOf(launch(null)).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(Intro.class, toIntro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Five titles; the first is formatted with the app name.
        String[] titles = {intro.getString(R.string.page1_title, intro.getString(R.string.app_name)),
                intro.getString(R.string.page2_title), intro.getString(R.string.page3_title),
                intro.getString(R.string.page4_title), intro.getString(R.string.page5_title)};
        for (int slide = 0; slide < titles.length; slide++) {
            assertTrue(titles[slide], shown(intro, titles[slide]) != null);
            View next = shown(intro, "Weiter");
            // The next button counts as missing only on the last slide, where shown() finds it
            // hidden.
            assertEquals(slide == titles.length - 1, next == null);
            if (next != null) next.performClick();
            // Paging through slides must not start anything.
            assertEquals(Arrays.asList(), started(intro));
        }
        shown(intro, "Fertig").performClick();
        assertEquals(Arrays.asList(".MeldungListActivity"), started(intro));
        assertTrue(intro.isFinishing());
    }

    /**
     * findViewsWithText matches by case-insensitive containment. The first match that is actually
     * shown is returned, and null if none is shown. Hidden views are skipped because the intro
     * keeps the hidden button in the view tree.
     */
    private static View shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown()) return view;
        return null;
    }
}
