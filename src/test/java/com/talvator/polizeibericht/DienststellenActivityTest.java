/*
 * Drives the offices screen, reached through the report list's drawer, and checks that ticking
 * offices there changes the stored own-office set and so what the list shows. Each test fires the
 * drawer's nav_dst item on a started list and builds the launched activity with follow. It then
 * drives the fragment's spinners with setSelection, each followed by idle so their selection
 * listeners run on the main looper before the next step. The result is read both from the
 * fragment's two checkbox layouts and from the custom-office string set in preferences.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Choosing an office in the offices screen, opened from the list's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DienststellenActivityTest extends ListScreenTestBase {

    @Test
    public void checkedOfficeShowsInTheList() {
        // Two stories from different newsrooms are stored, but no office is chosen yet, so the
        // freshly started list shows neither of them.
        seed(story(1, 12415, "2024-03-01T10:00:00", "Einbruch in Köln", false),
                story(2, 4971, "2024-03-02T10:00:00", "Unfall in Dortmund", false));
        ActivityController<MeldungListActivity> list = startList();
        assertEquals(Collections.emptyList(), titles(list.get()));

        ((NavigationView) list.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dst, 0);
        // The list is paused and stopped before the next activity is built, so restart().resume()
        // later runs its return path, as the system would.
        list.pause().stop();
        ActivityController<DienststellenActivity> screen = follow(list.get(), DienststellenActivity.class);
        DienststellenFragment f = (DienststellenFragment) screen.get().getSupportFragmentManager().getFragments().get(0);

        assertEquals("Deutschland", ((android.database.Cursor) f.countrySpinner.getSelectedItem()).getString(1));
        // The index counts from 0 over the order in the trailing comment, so 3 picks the fourth
        // entry.
        f.stateSpinner.setSelection(3); // <überregional>, Hamburg, Hessen, Nordrhein-Westfalen
        idle();
        f.jurisdictionSpinner.setSelection(4); // <Bundesland>, <Schnellanzeige>, Bochum, Dortmund, Köln
        idle();
        // Narrowing to one district leaves exactly one office to offer.
        assertEquals(1, f.newListLayout.getChildCount());
        CheckedTextView koeln = (CheckedTextView) f.newListLayout.getChildAt(0);
        assertEquals("Polizei Köln", koeln.getText().toString());
        koeln.performClick();
        assertTrue(koeln.isChecked());
        // The ticked office also appears in the own-list layout, found by its newsroom id used as
        // the view tag.
        assertTrue(f.customListLayout.findViewWithTag(12415) instanceof CheckedTextView);

        screen.pause().stop().destroy();
        // Coming back to the list reloads it with the new office set, so only the Köln story
        // (newsroom 12415) shows.
        list.restart().resume();
        idle();
        assertEquals(Collections.singletonList("Einbruch in Köln"), titles(list.get()));
    }

    @Test
    public void selectAllThenRemoveOneFromOwnList() {
        ActivityController<MeldungListActivity> list = startList();
        ((NavigationView) list.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dst, 0);
        DienststellenFragment f = (DienststellenFragment) follow(list.get(), DienststellenActivity.class)
                .get().getSupportFragmentManager().getFragments().get(0);
        f.stateSpinner.setSelection(3); // Nordrhein-Westfalen: the district spinner opens on all its offices
        idle();
        assertEquals(3, f.newListLayout.getChildCount());

        // Select-all writes every offered office id into the set, as strings.
        f.selectAllCheckBox.performClick();
        assertEquals(new HashSet<>(Arrays.asList("12415", "4971", "11530")),
                prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));

        // Clicking an office in the own list removes it everywhere. It leaves the stored set and
        // the own-list layout, is unticked among the offered offices, and clears select-all
        // because not all three are chosen any more.
        f.customListLayout.findViewWithTag(12415).performClick();
        assertEquals(new HashSet<>(Arrays.asList("4971", "11530")),
                prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));
        assertNull(f.customListLayout.findViewWithTag(12415));
        assertFalse(((CheckedTextView) f.newListLayout.findViewWithTag(12415)).isChecked());
        assertFalse(f.selectAllCheckBox.isChecked());
    }
}
