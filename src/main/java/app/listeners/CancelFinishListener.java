package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.NotifyDialog;

/**
 * Cancelling the dialog by back press or outside tap finishes the whole activity, not just the
 * dialog.
 */
public final class CancelFinishListener implements DialogInterface.OnCancelListener {
    private final NotifyDialog dialog;

    public CancelFinishListener(NotifyDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        NotifyDialog notifyDialog = dialog;

        final int defaultValue = NotifyDialog.defaultValue;
        notifyDialog.finish();
    }
}
