/*
 * Background lookup of the area for one location. The report list's wait screen is raised on the
 * UI thread first, three PolygonBuilder queries then run on the worker, and the result is
 * broadcast afterwards.
 */
package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.PolygonBuilder;
import com.talvator.polizeibericht.Statics;

import java.lang.ref.WeakReference;

/**
 * Finds the country, state and district of a location off the UI thread and sends them as
 * int[]{country, state, district} in a package-scoped broadcast. The context is held weakly.
 */
public class AsyncPolygonBuilderCall extends AsyncTask<Location, Void, int[]> {
    public final WeakReference<Context> contextRef;

    public AsyncPolygonBuilderCall(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onPreExecute() {
        Context context = contextRef.get();
        // Other kinds of context get no wait screen.
        if (context instanceof MeldungListActivity)
            ((MeldungListActivity) context).setWaitScreen(true);
    }

    @Override
    public int[] doInBackground(Location... locations) {
        Context context = contextRef.get();
        // If the context is already gone, null reaches onPostExecute, which then sends nothing.
        if (context == null) return null;
        PolygonBuilder pb = new PolygonBuilder(context);
        // Each lookup narrows the next: the state is searched within the country found, and the
        // district within the state found, so the order cannot change.
        int countryId = pb.getCurrentCountryId(locations[0]);
        int stateId = pb.getCurrentStateId(locations[0], countryId);
        int districtId = pb.getCurrentDistrictId(locations[0], stateId);
        return new int[]{countryId, stateId, districtId};
    }

    @Override
    public void onPostExecute(int[] result) {
        Context context = contextRef.get();
        if (context != null && result != null) {
            Intent ic = new Intent(Statics.BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED);
            // setPackage limits delivery to receivers inside this app.
            ic.setPackage(context.getPackageName());
            ic.putExtra(Statics.DB_ASYNC_EXTRA_GETAREAFROMLOC, result);
            context.sendBroadcast(ic);
        }
    }
}
