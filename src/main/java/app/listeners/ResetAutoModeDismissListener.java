/*
 * Performs the same switch from automatic to custom office selection, driven from the list
 * activity. It clears the auto-mode flag and the last location, copies the auto office list into
 * the custom list, clears the auto list, and dismisses the dialog. Unlike the settings version, it
 * clicks no preference.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.Utils;

/**
 * Just a dialog click listener to reset global mode (auto to custom)
 */
public final class ResetAutoModeDismissListener implements DialogInterface.OnClickListener {
    private final MeldungListActivity activity;

    public ResetAutoModeDismissListener(MeldungListActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.utils.setBoolPref(R.string.config_key_mode_auto_chk, false);
        activity.utils.resetLastLocation();
        // The read of the auto list has to come before the next line sets that list to null.
        activity.utils.setDienststellenPreference(activity.utils.getDienstellenPreference(activity.getString(R.string.config_key_auto_list_office)), activity.getString(R.string.config_key_custom_list_office), false);
        activity.utils.setDienststellenPreference(null, activity.getString(R.string.config_key_auto_list_office), true);

        dialog.dismiss();
    }
}
