/*
 * Shared base for tests that start from the report list. Before each test it switches auto mode
 * off, stores a current-version value and removes the active network. Its helpers set the own
 * offices, store reports, start the list, build whatever activity another one launched, read the
 * shown titles and find views by text. Helpers that start activities idle the main looper
 * afterwards, because background tasks post their results there.
 */
package com.talvator.polizeibericht;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared setup of the tests that start from the report list: fresh app statics, offices by hand, no network. */
public abstract class ListScreenTestBase {

    /**
     * The application context is taken anew for each test instance, because JUnit creates one
     * instance per test.
     */
    protected final Context ctx = RuntimeEnvironment.getApplication();
    protected SharedPreferences prefs;

    @Before
    public void setUpListScreen() {
        prefs = ctx.getSharedPreferences(ctx.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        // With auto mode off, the own office list decides which reports the list shows.
        prefs.edit().putBoolean(ctx.getString(R.string.config_key_mode_auto_chk), false)
                .putInt(ctx.getString(R.string.config_key_current_version), 5110).apply();
        // no network: the office update the list starts stays out of the way
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Replaces the whole own-office set and stores ids as strings, so offices(12415) stores
     * {"12415"}.
     */
    protected void offices(Integer... ids) {
        HashSet<String> set = new HashSet<>();
        for (Integer id : ids) set.add(String.valueOf(id));
        prefs.edit().putStringSet(ctx.getString(R.string.config_key_custom_list_office), set).apply();
    }

    protected static EinzelMeldung story(long storyId, long newsroomId, String published, String title, boolean read) {
        EinzelMeldung m = new EinzelMeldung(storyId, newsroomId, published, title);
        // The teaser is derived from the title; read stories are stamped read now, unread ones
        // have no read date.
        m.setTeaser("Teaser " + title);
        if (read) m.setRead(new java.util.Date());
        return m;
    }

    protected void seed(EinzelMeldung... stories) {
        // Stores the reports through the app's database singleton, the same one the activities
        // read.
        Datenbank.getInstance(ctx).putMultiEinzelMeldung(new ArrayList<>(Arrays.asList(stories)));
    }

    protected ActivityController<MeldungListActivity> startList() {
        ActivityController<MeldungListActivity> c = Robolectric.buildActivity(MeldungListActivity.class).setup();
        idle();
        return c;
    }

    /** The activity the given one started, built and shown. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test if nothing was started or a different class was. getNextStartedActivity
        // consumes the intent, so each launch can be followed only once.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + next);
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        idle();
        return c;
    }

    protected static MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder row(MeldungListActivity a, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        return (MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder) a.meldungList.findViewHolderForAdapterPosition(pos);
    }

    /** Titles of the rows the list shows, in order. */
    protected static List<String> titles(MeldungListActivity a) {
        List<String> t = new ArrayList<>();
        // Titles come from meldungen, but only up to the adapter's item count, so entries the
        // adapter does not show are left out.
        for (int i = 0; i < a.meldungList.getAdapter().getItemCount(); i++) t.add(a.meldungen.get(i).getTitle());
        return t;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms gives the 10 s limit; the condition is checked once more
        // afterwards so a last-round success still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in 10 s");
    }

    /** A view in the tree whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        // The search is depth-first, the first exact match in child order wins, and the text must
        // equal the whole string.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
