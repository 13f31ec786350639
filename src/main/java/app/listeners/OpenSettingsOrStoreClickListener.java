package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvator.polizeibericht.EinstellungenActivity;
import com.talvator.polizeibericht.R;

/**
 * Mode 0: the outside-coverage dialog of the list opens the settings. Mode 1: the HMS-only dialog
 * of the start screen opens the store page and closes the start screen.
 */
public final class OpenSettingsOrStoreClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int mode;

    public OpenSettingsOrStoreClickListener(final Activity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (this.mode == 0) {
            this.activity.startActivity(new Intent(this.activity, EinstellungenActivity.class));
        } else {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.playstore_link))));
            this.activity.finish();
        }
    }
}
