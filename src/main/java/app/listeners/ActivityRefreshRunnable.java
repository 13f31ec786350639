/*
 * Runnable that makes the list activity refresh its ad layout with true; the context must be a
 * MeldungListActivity, or run throws ClassCastException.
 */
package app.listeners;

import android.content.Context;

import com.talvator.polizeibericht.MeldungListActivity;

public final class ActivityRefreshRunnable implements Runnable {
    public final Context context;

    public ActivityRefreshRunnable(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ((MeldungListActivity) this.context).updateAdLayout(true);
    }
}
