/*
 * Preference click handler that calls Utils.openAppSettings, the same call
 * OpenAppSettingsDialogListener makes, and returns true so the preference library does no further
 * handling.
 */
package prefs;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

/**
 * Help page's autostart entry: opens the app's system settings.
 */
public final class MultiAutostartClickListener implements Preference.OnPreferenceClickListener {
    public final Utils utils;

    public MultiAutostartClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        this.utils.openAppSettings();
        return true;
    }
}
