/*
 * Click handler that calls the list activity's startAsyncUpdate with true on every tap, so each
 * tap starts a separate call.
 */
package app.listeners;

import android.view.View;

import com.talvator.polizeibericht.MeldungListActivity;

public final class RefreshListClickListener implements View.OnClickListener {
    private final MeldungListActivity activity;

    public RefreshListClickListener(MeldungListActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startAsyncUpdate(true);
    }
}
