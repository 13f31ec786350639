package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

/**
 * Help page's other-devices entry: opens the help text for other devices.
 */
public final class OtherDevicesHelpClickListener implements Preference.OnPreferenceClickListener {
    public final Utils utils;

    public OtherDevicesHelpClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        this.utils.showReleaseNotes(2);
        return true;
    }
}
