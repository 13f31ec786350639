/*
 * Runs the list on a wide screen (w1000dp-h700dp), where the activity works in two-pane mode. A
 * stored report whose urlLong points at the same office and report ids that TestSite serves is
 * clicked. The detail then opens as MeldungDetailFragment beside the list instead of as a new
 * activity. Its body text arrives after a fetch and is waited for. The share button finally sends
 * a chooser that wraps an ACTION_SEND intent.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvator.polizeibericht.classes.EinzelMeldung;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Wide screen: a list row opens the report beside the list, its share button shares it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h700dp")
public class MeldungListTwoPaneTest extends ListScreenTestBase {

    private TestSite site;

    @After
    public void stopSite() {
        if (site != null) site.stop();
    }

    @Test
    public void rowOpensDetailBesideListAndShareButtonSendsChooser() throws Exception {
        site = TestSite.start();
        // The site serves the body for office 12415, report 5001, which the detail view loads.
        site.report(12415, 5001, "Einbruch in Kiosk", "01.03.2024 10:00", "Unbekannte brachen einen Kiosk auf.");
        offices(12415);
        EinzelMeldung m = story(5001, 12415, "2024-03-01T10:00:00", "Einbruch in Kiosk", false);
        // The path uses the same office and report ids that the site was given, so the detail
        // fetch reaches that report.
        m.urlLong = Statics.PRESSEPORTAL_URL + "/blaulicht/pm/12415/5001";
        seed(m);
        MeldungListActivity a = startList().get();
        assertTrue(a.isTwoPane);

        row(a, 0).itemView.performClick();
        idle();
        // No started activity means the row did not open a separate detail screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        MeldungDetailFragment f = (MeldungDetailFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.meldung_detail_container);
        assertEquals(a.getString(R.string.frag_meldung_detail), f.getTag());
        TextView body = f.requireView().findViewById(R.id.detail_txt_body);
        // The body appears only after the page is fetched, so the test polls for a phrase from the
        // served text.
        waitFor(() -> body.getText().toString().contains("einen Kiosk auf"));
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.two_pane_logo).getVisibility());

        View share = f.requireView().findViewById(R.id.detail_manual_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the title followed by a blank line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Einbruch in Kiosk\n\n"));
    }
}
