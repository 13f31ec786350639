/*
 * Passes index 5 to Utils.showReleaseNotes, the method the changelog (0) and the other help
 * entries (2 to 4) also call, and consumes the click.
 */
package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

/**
 * Help page's Xiaomi entry: opens the Xiaomi help text.
 */
public final class XiaomiHelpClickListener implements Preference.OnPreferenceClickListener {
    public final Utils utils;

    public XiaomiHelpClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        this.utils.showReleaseNotes(5);
        return true;
    }
}
