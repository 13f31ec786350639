/*
 * Preference click handler that asks the settings fragment's utils helper to show the release
 * notes, passing 0. It returns true to mark the click handled, so no default preference action
 * follows.
 */
package app.listeners;

import androidx.preference.Preference;

import com.talvator.polizeibericht.EinstellungenFragment;

public final class ChangelogClickListener implements Preference.OnPreferenceClickListener {

    private final EinstellungenFragment fragment;

    public ChangelogClickListener(EinstellungenFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.utils.showReleaseNotes(0);
        return true;
    }
}
