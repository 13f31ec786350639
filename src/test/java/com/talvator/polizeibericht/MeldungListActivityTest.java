/*
 * Robolectric tests that drive MeldungListActivity through helpers from ListScreenTestBase. Each
 * test seeds preferences and stored reports, starts the list, and then checks one of these: titles
 * and their order, row colours, read marks in Datenbank, toasts, dialogs or started activities.
 * The location tests go through startAt. It turns auto mode on, grants location permission and
 * plants a GPS fix before the activity starts. It then waits until the activity has written a
 * country key, so the region lookup has finished before anything is asserted.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report list: stored reports of the chosen offices, read state, search, region by location. */
@RunWith(RobolectricTestRunner.class)
public class MeldungListActivityTest extends ListScreenTestBase {

    @Test
    public void listShowsStoredReportsOfChosenOfficesWithReadLook() {
        // Only offices 12415 and 4971 are chosen, so report 3 of office 4970 is stored but must
        // not be listed.
        offices(12415, 4971);
        seed(story(1, 12415, "2024-03-01T10:00:00", "Einbruch in Köln", true),
                story(2, 4971, "2024-03-02T10:00:00", "Unfall in Dortmund", false),
                story(3, 4970, "2024-03-03T10:00:00", "Raub in Frankfurt", false));
        MeldungListActivity a = startList().get();

        // The list is newest first: the 2024-03-02 Dortmund report comes before the 2024-03-01
        // Köln one. Frankfurt is absent because its office is not chosen.
        assertEquals(Arrays.asList("Unfall in Dortmund", "Einbruch in Köln"), titles(a));
        // Row 0 holds the unread report and row 1 holds the one seeded as read.
        MeldungListActivity.SimpleItemRecyclerViewAdapter.MeldungViewHolder unread = row(a, 0), read = row(a, 1);
        assertEquals("Polizei Dortmund", unread.dstView.getText().toString());
        assertEquals("Polizei Köln", read.dstView.getText().toString());
        // Unread titles use primary_text_hc and read titles use secondary_text_read, so the colour
        // alone tells the two states apart.
        assertEquals(ContextCompat.getColor(ctx, R.color.primary_text_hc), unread.titleView.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(ctx, R.color.secondary_text_read), read.titleView.getCurrentTextColor());
        // The italic bit is masked out because the style may carry other bits, such as bold,
        // beside it.
        assertTrue((read.titleView.getTypeface().getStyle() & Typeface.ITALIC) != 0);
    }

    @Test
    public void reportWithoutDateComesLast() {
        offices(12415);
        // "unbekannt" is not a date, yet the report must still be listed; it goes after every
        // dated report and does not break the sort.
        seed(story(1, 12415, "unbekannt", "Ohne Datum", false),
                story(2, 12415, "2024-03-01T10:00:00", "Älter", false),
                story(3, 12415, "2024-03-02T10:00:00", "Neuer", false));

        assertEquals(Arrays.asList("Neuer", "Älter", "Ohne Datum"), titles(startList().get()));
    }

    @Test
    public void hideReadMarkAllReadAndMarkUnread() {
        offices(12415);
        seed(story(1, 12415, "2024-03-01T10:00:00", "Alt gelesen", true),
                story(2, 12415, "2024-03-02T10:00:00", "Neu", false));
        MeldungListActivity a = startList().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        CompoundButton hideRead = a.findViewById(R.id.switchcompat_hide_read);

        // With the switch on, the report seeded as read drops out and only "Neu" stays.
        hideRead.performClick();
        assertEquals(Collections.singletonList("Neu"), titles(a));

        // Marking all reports read while read ones are hidden leaves the list empty, which shows
        // that the view refreshes at once.
        nav.getMenu().performIdentifierAction(R.id.nav_mark_all_read, 0);
        assertEquals(Collections.emptyList(), titles(a));

        hideRead.performClick();
        // Idling the main looper lets work the switch posted finish before the titles are read.
        idle();
        assertEquals(Arrays.asList("Neu", "Alt gelesen"), titles(a));
        // A non-null read value is the stored read mark, so "Neu" was really written as read and
        // not only drawn that way.
        assertNotNull(Datenbank.getInstance(ctx).getEinzelMeldungByRowID(a.meldungen.get(0).getId()).getRead());

        // long press on the old report, "mark unread" in its context menu
        row(a, 1).itemView.performLongClick();
        // The long press opens a framework AlertDialog; its first item, at position 0, is the
        // "mark unread" entry.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, 0);
        idle();
        // The read value of the old report is null again in the database, and its row is drawn
        // with the unread colour.
        assertNull(Datenbank.getInstance(ctx).getEinzelMeldungByRowID(a.meldungen.get(1).getId()).getRead());
        assertEquals(ContextCompat.getColor(ctx, R.color.primary_text_hc), row(a, 1).titleView.getCurrentTextColor());
    }

    @Test
    public void searchShowsOnlyMatches() {
        offices(12415);
        seed(story(1, 12415, "2024-03-01T10:00:00", "Einbruch in Kiosk", false),
                story(2, 12415, "2024-03-02T10:00:00", "Unfall auf der A3", false),
                story(3, 12415, "2024-03-03T10:00:00", "Einbruch in Schule", false));
        // The controller is kept so that search intents can reach the running activity through
        // newIntent instead of a fresh start.
        ActivityController<MeldungListActivity> c = startList();
        MeldungListActivity a = c.get();

        // what the toolbar's SearchView sends to the searchable list (singleTop)
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Einbruch"));
        // Both matches keep the newest-first order: Schule (03.03) comes before Kiosk (01.03).
        assertEquals(Arrays.asList("Einbruch in Schule", "Einbruch in Kiosk"), titles(a));

        // The query is written as dd.MM.yyyy, while the report was stored as 2024-03-02T10:00:00,
        // so the search must match the date as shown, not the stored string.
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "02.03.2024"));
        assertEquals(Collections.singletonList("Unfall auf der A3"), titles(a));

        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Brand"));
        // A query with no hits gives a toast instead of an empty list.
        assertEquals(ctx.getString(R.string.global_no_search_results), ShadowToast.getTextOfLatestToast());
        // After the failed search the previous single-match result stays on screen.
        assertEquals(1, titles(a).size());
    }

    /**
     * The caller must call this before any other start of the list in the test, because the
     * preference, the permissions and the fix are all set up before startList runs.
     */
    private MeldungListActivity startAt(double latitude, double longitude) throws InterruptedException {
        prefs.edit().putBoolean(ctx.getString(R.string.config_key_mode_auto_chk), true).apply();
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time, which is the value a last-known location read
        // right now would carry.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MeldungListActivity a = startList().get();
        // The test waits until the activity stores the country key, so the callers can read the
        // office sets and titles the lookup produced.
        waitFor(() -> prefs.contains(ctx.getString(R.string.config_key_last_poly_country)));
        return a;
    }

    @Test
    public void locationInsideSeededStateSelectsItsOffices() throws InterruptedException {
        seed(story(1, 12415, "2024-03-01T10:00:00", "Einbruch in Köln", false));
        // These coordinates are the Köln point that PolygonBuilderTest maps to country 1, state
        // 10, district 100.
        MeldungListActivity a = startAt(50.94, 6.96);

        // Finding the district puts its office 12415 into the auto office set, and the seeded
        // report of that office is then listed.
        assertEquals(Collections.singleton("12415"),
                prefs.getStringSet(ctx.getString(R.string.config_key_auto_list_office), null));
        assertEquals(Collections.singletonList("Einbruch in Köln"), titles(a));
    }

    @Test
    public void locationOutsideCoverageShowsDialog() throws InterruptedException {
        // An auto office set is seeded so the test can see what happens to it when the location
        // falls outside coverage.
        prefs.edit().putStringSet(ctx.getString(R.string.config_key_auto_list_office), Collections.singleton("4971")).apply();
        // Paris lies in no stored country polygon.
        MeldungListActivity a = startAt(48.85, 2.35);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), ctx.getString(R.string.dialog_title_outside_coverage)));
        // The former auto offices are moved into the custom set and the auto set is left empty.
        assertEquals(Collections.singleton("4971"), prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));
        assertEquals(Collections.emptySet(), prefs.getStringSet(ctx.getString(R.string.config_key_auto_list_office), Collections.emptySet()));

        ((CompoundButton) dialog.findViewById(R.id.checkbox)).performClick();
        // Ticking the checkbox writes the warning flag at once, before the dialog is confirmed.
        assertTrue(prefs.getBoolean(ctx.getString(R.string.config_key_outside_warning_shown_v2), false));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leads to the settings screen.
        assertEquals(EinstellungenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedLocationTurnsAutoModeOff() {
        prefs.edit().putBoolean(ctx.getString(R.string.config_key_mode_auto_chk), true)
                .putStringSet(ctx.getString(R.string.config_key_auto_list_office), Collections.singleton("12415")).apply();
        MeldungListActivity a = startList().get();
        // Starting in auto mode without permission requests location access with request code 100,
        // the same code that is answered below.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);

        // Both permissions are denied, as if the user refused the system prompt.
        a.onRequestPermissionsResult(100, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        // The default passed here is true, so a false result proves the flag was written as false.
        assertFalse(prefs.getBoolean(ctx.getString(R.string.config_key_mode_auto_chk), true));
        // The auto offices survive as custom offices, so the list keeps its region after auto mode
        // is turned off.
        assertEquals(Collections.singleton("12415"), prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.dialog_title_loc_finally_denied)));
    }

    @Test
    public void versionChangeShowsReleaseNotesAndDropsDeletedOffices() {
        // The stored version 5100 is older than the installed one, which makes this start count as
        // a version change.
        prefs.edit().putInt(ctx.getString(R.string.config_key_current_version), 5100).apply();
        // Office 99999 is chosen along with 12415; the assertions below show it is dropped on the
        // version change.
        offices(12415, 99999);
        MeldungListActivity a = startList().get();

        Intent notes = shadowOf(a).getNextStartedActivity();
        assertEquals(NotifyDialog.class.getName(), notes.getComponent().getClassName());
        // A type extra of 1 selects the release-notes kind of NotifyDialog.
        assertEquals(1, notes.getIntExtra("type", -1));
        // After the start the stored version is 5110, the version this build reports as installed.
        assertEquals(5110, prefs.getInt(ctx.getString(R.string.config_key_current_version), 0));
        // Only 12415 remains in the custom set, and the toast below tells the user that the office
        // list changed.
        assertEquals(Collections.singleton("12415"), prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.global_dst_changed)));
    }
}
