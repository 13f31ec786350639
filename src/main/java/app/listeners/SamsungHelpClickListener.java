/*
 * Passes index 4 to Utils.showReleaseNotes, the method the changelog (0) and the other help
 * entries (2, 3, 5) also call, and consumes the click.
 */
package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

/**
 * Help page's Samsung entry: opens the Samsung help text.
 */
public final class SamsungHelpClickListener implements Preference.OnPreferenceClickListener {
    public final Utils utils;

    public SamsungHelpClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        this.utils.showReleaseNotes(4);
        return true;
    }
}
