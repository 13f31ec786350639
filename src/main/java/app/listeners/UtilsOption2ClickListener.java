package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.Utils;

/**
 * Utils option click listener
 */
public final class UtilsOption2ClickListener implements Preference.OnPreferenceClickListener {
    public final Utils utils;

    public UtilsOption2ClickListener(final Utils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        this.utils.showReleaseNotes(2);
        return true;
    }
}
