/*
 * Dialog button handler that closes the start activity along with every activity below it in the
 * same task through finishAffinity, whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.StartActivity;

public final class ExitAppDialogListener implements DialogInterface.OnClickListener {
    public final StartActivity activity;

    public ExitAppDialogListener(final StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.finishAffinity();
    }
}
