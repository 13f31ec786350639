/*
 * Dialog button handler that moves the settings from automatic to custom office selection. It
 * clears the auto-mode flag and the last location, copies the auto office list into the custom
 * list, and then clears the auto list. Finally it clicks the auto-mode preference, if it is found,
 * so that preference's own click handling runs after the stored values have changed.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.talvator.polizeibericht.EinstellungenFragment;
import com.talvator.polizeibericht.R;

public final class ResetAutoModeDialogListener implements DialogInterface.OnClickListener {

    private final EinstellungenFragment fragment;

    public ResetAutoModeDialogListener(EinstellungenFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        fragment.utils.setBoolPref(R.string.config_key_mode_auto_chk, false);
        fragment.utils.resetLastLocation();
        // The auto list must be read here, before the next line overwrites it with null, or
        // nothing would be copied.
        fragment.utils.setDienststellenPreference(fragment.utils.getDienstellenPreference(fragment.getString(R.string.config_key_auto_list_office)), fragment.getString(R.string.config_key_custom_list_office), false);
        fragment.utils.setDienststellenPreference(null, fragment.getString(R.string.config_key_auto_list_office), true);

        Preference autoMode = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.config_key_mode_auto_chk));
        if (autoMode != null) autoMode.performClick();

        dialog.dismiss();
    }
}
