/*
 * Runnable that reads the premium flag from the given preferences and tells the report list to
 * show ads when the flag is false.
 */
package runnables;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;

/**
 * Applies the stored premium state to the list: ads only without premium. Mode 1 is the only one.
 */
public final class PrefsStateRunnable implements Runnable {
    public final Context context;
    public final SharedPreferences sharedPreferences;
    public final int mode;

    public PrefsStateRunnable(final Context context, final SharedPreferences sharedPreferences, final int mode) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.mode = mode;
    }

    @Override
    public void run() {
        // A missing key counts as not premium, so ads show by default. The context must be a
        // MeldungListActivity; any other type throws ClassCastException.
        final boolean premium = this.sharedPreferences.getBoolean(this.context.getString(R.string.config_key_premium), false);
        ((MeldungListActivity) this.context).updateAdLayout(!premium);
    }
}
