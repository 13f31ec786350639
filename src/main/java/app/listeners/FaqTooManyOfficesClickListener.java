/*
 * Preference click handler that opens a fixed help page with an ACTION_VIEW intent started from
 * the help settings fragment. It returns true to mark the click handled.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.talvator.polizeibericht.SettingsFragmentHelp;

public final class FaqTooManyOfficesClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsFragmentHelp helpFragment;

    public FaqTooManyOfficesClickListener(SettingsFragmentHelp helpFragment) {

        this.helpFragment = helpFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Uri uri = Uri.parse("https://reports-blog.example/faq.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting through the fragment requires it to be attached to an activity when the
        // preference is clicked.
        helpFragment.startActivity(intent);
        return true;
    }
}
