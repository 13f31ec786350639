/*
 * Checkbox listener that writes the box's new state into the app's private preferences file under
 * the outside-warning key. Each change overwrites the previous value, and apply() saves to disk
 * asynchronously instead of blocking the caller.
 */
package app.listeners;

import android.content.Context;
import android.widget.CompoundButton;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;

public final class OutsideWarningCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MeldungListActivity activity;

    public OutsideWarningCheckListener(MeldungListActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.getSharedPreferences(activity.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit().putBoolean(activity.getString(R.string.config_key_outside_warning_shown_v2), isChecked).apply();
    }
}
