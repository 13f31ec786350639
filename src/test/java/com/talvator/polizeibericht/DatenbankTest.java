/*
 * Robolectric test of the Datenbank singleton opened on the application context. One test checks
 * the seed data: office 12415 by name, and the set of offices found under state 10. The other
 * stores four reports twice and checks that the second call adds nothing, then deactivates with
 * "2" and checks which reports each office keeps.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped database, opened from the asset: seed offices, storing fetch results, keeping the newest. */
@RunWith(RobolectricTestRunner.class)
public class DatenbankTest {

    private Datenbank db;

    @Before
    public void open() {
        db = Datenbank.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensFromAssetWithSeedOffices() {
        assertEquals("Polizei Köln", db.getDienststelle(12415).getName());
        // Compared as sets, so the order returned by the recursive state lookup does not matter.
        assertEquals(new HashSet<>(Arrays.asList(12415, 4971, 11530)),
                new HashSet<>(db.getDienststelleByStateRecursive(10)));
    }

    @Test
    public void storingTwiceGivesOneRowAndDeactivateKeepsNewest() {
        List<EinzelMeldung> fetched = Arrays.asList(
                report(12415, 1, "2024-05-01T08:00:00"), report(12415, 2, "2024-05-02T08:00:00"),
                report(12415, 3, "2024-05-03T08:00:00"), report(4971, 7, "2024-05-01T08:00:00"));
        assertArrayEquals(new int[]{4, 0}, db.putMultiEinzelMeldung(fetched));
        // Storing the same four reports again yields {0, 0}, and office 12415 still has exactly
        // three rows.
        assertArrayEquals(new int[]{0, 0}, db.putMultiEinzelMeldung(fetched));
        assertEquals(3, db.getMultiEinzelMeldungByRoomID(12415, false).size());

        // With "2", office 12415 keeps its two newest reports (stories 2 and 3) and story 1 is the
        // only one deactivated, so 1 is returned. Office 4971 has only story 7 and keeps it.
        assertEquals(1, db.deactivateNews("2"));
        assertEquals(Arrays.asList(2L, 3L), storyIds(db.getMultiEinzelMeldungByRoomID(12415, false)));
        assertEquals(Arrays.asList(7L), storyIds(db.getMultiEinzelMeldungByRoomID(4971, false)));
    }

    private static EinzelMeldung report(long newsroomId, long storyId, String published) {
        return new EinzelMeldung(storyId, newsroomId, published, "Meldung " + storyId);
    }

    private static List<Long> storyIds(List<EinzelMeldung> reports) {
        List<Long> ids = new ArrayList<>();
        for (EinzelMeldung report : reports) ids.add(report.getStoryId());
        return ids;
    }
}
