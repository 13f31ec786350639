/*
 * Checks PolygonBuilder's lookups of country, state and district ids from stored polygons, with a
 * new builder for each test. A point in Köln gives country 1, state 10 and district 100. Each
 * level has its own "none" value: -1 for no country, 0 for no state and -1 for no district. Each
 * lookup below country level takes the id of the level above, here 1 and then 10.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Country, state and district of a point from the stored polygons, and each level's "none". */
@RunWith(RobolectricTestRunner.class)
public class PolygonBuilderTest {

    private PolygonBuilder builder;

    @Before
    public void create() {
        builder = new PolygonBuilder(RuntimeEnvironment.getApplication());
    }

    @Test
    public void findsCountryStateAndDistrictOfPointInside() {
        Location koeln = location(50.94, 6.96);
        assertEquals(1, builder.getCurrentCountryId(koeln));
        assertEquals(10, builder.getCurrentStateId(koeln, 1));
        assertEquals(100, builder.getCurrentDistrictId(koeln, 10));
    }

    @Test
    public void pointsOutsideGiveEachLevelsNone() {
        Location paris = location(48.85, 2.35);
        assertEquals(-1, builder.getCurrentCountryId(paris));
        // Berlin lies inside country 1 but in no stored state, which gives 0.
        Location berlin = location(52.52, 13.40);       // in the country, in no stored state
        assertEquals(0, builder.getCurrentStateId(berlin, 1));
        // Münster is in state 10 but in none of its stored districts, which gives -1.
        Location muenster = location(51.96, 7.63);      // in NRW, in none of its districts
        assertEquals(10, builder.getCurrentStateId(muenster, 1));
        assertEquals(-1, builder.getCurrentDistrictId(muenster, 10));
    }

    /**
     * Only latitude and longitude are set; the provider name is a free label.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
