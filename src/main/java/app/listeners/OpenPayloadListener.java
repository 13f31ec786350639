/*
 * Dialog button handler that leaves the start screen for a stored push payload. It stacks the
 * report list and a VIEW intent for the payload's address, then finishes the start activity.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.StartActivity;

/**
 * Opens the stored push payload: the list first (so Back returns to it), then the payload's URL.
 */
public final class OpenPayloadListener implements DialogInterface.OnClickListener {
    public final StartActivity activity;
    public final String[] payload;

    public OpenPayloadListener(final StartActivity activity, final String[] payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.startActivity(new Intent(this.activity, MeldungListActivity.class));
        // Index 2 of payload must hold the address; an array with fewer than three entries throws
        // ArrayIndexOutOfBoundsException.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.payload[2])));
        this.activity.finish();
    }
}
