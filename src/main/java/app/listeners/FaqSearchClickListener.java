/*
 * When its entry on the help page is tapped, opens a fixed web article about the search function
 * through an implicit VIEW intent started from the help fragment.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.talvator.polizeibericht.SettingsFragmentHelp;

public final class FaqSearchClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragmentHelp settingsFragment;

    public FaqSearchClickListener(final SettingsFragmentHelp settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final Uri uri = Uri.parse("https://news-site.example/2021/09/version-55-suchfunktion.html");
        // Fragment.startActivity needs the fragment to be attached to an activity; if it is not,
        // the call throws IllegalStateException.
        this.settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
