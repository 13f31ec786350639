package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.talvator.polizeibericht.IO.AsyncPolygonBuilderCall;
import com.talvator.polizeibericht.Utils;

/**
 * Debug city picker: runs the area lookup for the chosen city's location, then closes the dialog.
 */
public final class CityChoiceClickListener implements DialogInterface.OnClickListener {
    public final Utils utils;

    public CityChoiceClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Context context = this.utils.contextRef.get();
        if (context != null) {
            new AsyncPolygonBuilderCall(context).execute(this.utils.getCityLocations().get(which));
        }
        dialog.dismiss();
    }
}
