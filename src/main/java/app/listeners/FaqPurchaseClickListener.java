/*
 * When its entry on the help page is tapped, opens a fixed FAQ web article about purchases through
 * an implicit VIEW intent started from the help fragment. Returning true means the preference
 * library adds no handling of its own.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.talvator.polizeibericht.SettingsFragmentHelp;

public final class FaqPurchaseClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragmentHelp settingsFragment;

    public FaqPurchaseClickListener(final SettingsFragmentHelp settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final Uri uri = Uri.parse("https://news-site.example/2022/02/faq-einkauf-werbefrei-ist-nicht-aktiv.html");
        this.settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
