/*
 * Tests the floating button's network refresh. TestSite serves reports, one custom office is
 * chosen in the preferences, and a real MeldungListActivity is built. The first test follows one
 * refresh from the start toast through the count toast to the database rows and the adapter, and
 * then checks that no new "pool-" threads outlive the destroyed activity. The second test checks,
 * in order, the messages shown for no offices, a too-recent refresh and a missing network. The
 * static waitFor polls a condition while running the main looper, because the refresh finishes on
 * other threads.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The list's FAB fetches the chosen offices' reports from the news site, stores and lists them, and leaves no pool thread behind. */
@RunWith(RobolectricTestRunner.class)
public class MeldungListRefreshTest {

    private Application app;
    private SharedPreferences prefs;
    private TestSite site;

    /**
     * Auto mode and the dirty flag are off, and the stored version equals the installed one, so
     * the start goes straight to the list with no location or release-notes path.
     */
    @Before
    public void returningUserWithoutAutoMode() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        // The installed versionCode is read from the package manager, so the stored value matches
        // whatever the build declares.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // commit writes synchronously, so the values are in place before the activity reads them.
        prefs.edit().putBoolean(app.getString(R.string.config_key_mode_auto_chk), false)
                .putBoolean(app.getString(R.string.config_key_dst_dirty), false)
                .putInt(app.getString(R.string.config_key_current_version), version).commit();
    }

    @After
    public void stopSite() {
        // The site is started only by the test that needs it, so it can be null here.
        if (site != null) site.stop();
    }

    @Test
    public void fabFetchesStoresAndListsNewReports() throws Exception {
        site = TestSite.start();
        site.report(12415, 5001, "POL-K: Unfall in Ehrenfeld", "01.05.2024 10:30", "Köln (ots) - Ein Radfahrer stürzte.");
        site.report(12415, 5002, "POL-K: Einbruch in Nippes", "02.05.2024 08:15", "Köln (ots) - Unbekannte brachen ein.");
        chooseOffice("12415");
        // The threads alive before the activity is built are recorded, so the check at the end
        // only looks at threads this test started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MeldungListActivity> controller = Robolectric.buildActivity(MeldungListActivity.class).setup();
        MeldungListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.meldung_list);
        // No reports are stored yet, so the adapter starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.fab).performClick();
        // With exactly one office chosen, the one-office start toast shows at once on the click.
        assertEquals(app.getString(R.string.updating_one_office), ShadowToast.getTextOfLatestToast());
        // The finishing toast is the number of new reports, a space, and the notify message; here
        // that number is 2.
        String counted = "2 " + app.getString(R.string.notify_user_message);
        waitFor(() -> counted.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, Datenbank.getInstance(app).getMultiEinzelMeldungByRoomID(12415, false).size());
        assertEquals(2, list.getAdapter().getItemCount());
        // The 02.05 report is newer than the 01.05 one, so it is first in the list.
        assertEquals("POL-K: Einbruch in Nippes", activity.meldungen.get(0).getTitle());

        // the download pool of the refresh and the list's task pool leave no thread behind
        controller.pause().stop().destroy();
        // Threads from Executors' default factory are named "pool-N-thread-M". Any such thread
        // that is new since the snapshot must end after destroy.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
    }

    @Test
    public void noOfficesNoNetworkAndThrottleGiveTheirMessages() {
        ActivityController<MeldungListActivity> controller = Robolectric.buildActivity(MeldungListActivity.class).setup();
        MeldungListActivity activity = controller.get();
        View fab = activity.findViewById(R.id.fab);

        fab.performClick();
        // The no-offices notice is text in the window, not a toast, so the looper must run before
        // the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), app.getString(R.string.no_offices_active)));

        chooseOffice("12415");
        // Setting the last update to now makes the next click fall inside the refresh throttle.
        prefs.edit().putLong(app.getString(R.string.config_key_last_network_update), System.currentTimeMillis()).commit();
        controller.pause().resume();
        fab.performClick();
        // With an office chosen and the throttle stamp fresh, the click gives the denied toast.
        assertEquals(app.getString(R.string.network_update_denied), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The throttle stamp is still fresh here, yet the expected toast is no_network: without an
        // active network, that message wins over the throttle.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fab.performClick();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    private void chooseOffice(String newsroomId) {
        Set<String> offices = Collections.singleton(newsroomId);
        prefs.edit().putStringSet(app.getString(R.string.config_key_custom_list_office), offices).commit();
    }

    /**
     * Runs at most 100 rounds of a 100 ms sleep followed by an idle of the main looper, about 10 s
     * in all. A condition that is already true returns without any idle. The final assert fails
     * the test if the limit is reached.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string.
     * contentEquals compares the CharSequence, so styled text also matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
