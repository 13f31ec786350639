/*
 * Dialog button handler on the start screen that closes the dialog, finishes the start activity
 * and opens the report list in its place, so Back from the list does not return to the start
 * screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.StartActivity;

public final class OpenListDialogListener implements DialogInterface.OnClickListener {
    public final StartActivity activity;

    public OpenListDialogListener(final StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        this.activity.finish();
        this.activity.startActivity(new Intent(this.activity, MeldungListActivity.class));
    }
}
