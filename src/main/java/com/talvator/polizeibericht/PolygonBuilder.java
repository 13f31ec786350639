/*
 * Resolves a device location to country, state and district IDs by testing the point against
 * GeoJSON polygons stored in `Datenbank`. The lookups are meant to be chained: first the country,
 * then states within that country, then districts within that state, each time passing the ID just
 * found. In each method the first polygon that contains or touches the point wins. If nothing
 * matches, or any exception occurs, the method returns its default: -1 for a country or district,
 * 0 for a state.
 */
package com.talvator.polizeibericht;

import android.content.Context;
import android.location.Location;

import java.lang.ref.WeakReference;
import java.util.List;

import org.locationtech.jts.algorithm.PointLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.wololo.geojson.FeatureCollection;
import org.wololo.geojson.GeoJSONFactory;
import org.wololo.jts2geojson.GeoJSONReader;

public class PolygonBuilder {
    public Datenbank database;
    /**
     * One locator is shared by all lookups. Its `intersects` also counts points on a polygon edge
     * as inside.
     */
    public PointLocator pointLocator = new PointLocator();
    /**
     * A weak reference, so this builder does not keep the context alive. The context is only used
     * to read the last country preference.
     */
    public WeakReference<Context> contextRef;


    public PolygonBuilder(Context context) {
        database = Datenbank.getInstance(context);
        contextRef = new WeakReference<Context>(context);

    }

    @Override
    public void finalize() throws Throwable {
        database = null;
        pointLocator = null;
        contextRef = null;
        super.finalize();
    }

    /**
     * Each record is read as `[id, GeoJSON]`, and the ID is parsed with `Integer.parseInt`. If one
     * polygon fails to parse, the exception ends the whole loop and -1 is returned.
     */
    public int getCurrentCountryId(Location location) {
        List<String[]> data;
        int currentCountryId = -1;
        try {

            int lastCountryId;
            Context context = contextRef.get();

            if (context != null) {
                Utils utils = new Utils(context);
                lastCountryId = utils.getIntPref(R.string.config_key_last_poly_country, R.integer.config_value_default_last_poly_country);
            } else {
                // Without a context, 1 is passed to the query instead of the stored preference.
                lastCountryId = 1;
            }

            data = database.getPolygoneCountries(lastCountryId);
            for (String[] record : data) {
                Geometry geometry = readDBGeoString(record[1]);
                // Coordinates are x = longitude and y = latitude, the same axis order GeoJSON
                // uses.
                Coordinate coord = new Coordinate(location.getLongitude(), location.getLatitude());

                if (pointLocator.intersects(coord, geometry)) {
                    currentCountryId = Integer.parseInt(record[0]);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentCountryId;
    }

    public int getCurrentStateId(Location location, int countryId) {
        List<String[]> polyState;
        // The "not found" value here is 0, not -1 as in the country and district lookups. Callers
        // must test for 0.
        int currentStateId = 0;
        try {
            polyState = database.getPolygoneStates(countryId);

            for (String[] record : polyState) {
                Geometry geometry = readDBGeoString(record[1]);
                Coordinate coord = new Coordinate(location.getLongitude(), location.getLatitude());
                if (pointLocator.intersects(coord, geometry)) {
                    currentStateId = Integer.parseInt(record[0]);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentStateId;
    }

    public int getCurrentDistrictId(Location location, int stateId) {
        List<String[]> polyDistrict;
        int currentDistId = -1;
        try {
            polyDistrict = database.getPolygoneDistricts(stateId);


            for (String[] record : polyDistrict) {
                Geometry geometry = readDBGeoString(record[1]);
                Coordinate coord = new Coordinate(location.getLongitude(), location.getLatitude());
                if (pointLocator.intersects(coord, geometry)) {
                    currentDistId = Integer.parseInt(record[0]);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDistId;
    }

    /**
     * Expects each stored string to be a `FeatureCollection` and uses only the geometry of its
     * first feature. A plain `Feature`, or an empty collection, throws. That exception is caught
     * by the lookup methods and turns into their default value.
     */
    public Geometry readDBGeoString(String geoJsonString) {
        FeatureCollection featureCollection = (FeatureCollection)GeoJSONFactory.create(geoJsonString);
        GeoJSONReader reader = new GeoJSONReader();
        return reader.read(featureCollection.getFeatures()[0].getGeometry());
    }
}
