/*
 * When the dialog is cancelled, for example by the back key or a tap outside it, this calls
 * finish() on the NotifyDialog it was built with.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.NotifyDialog;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
    private final NotifyDialog notifyDialog;

    public CancelFinishListener(NotifyDialog notifyDialog) {

        this.notifyDialog = notifyDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        notifyDialog.finish();
    }
}
