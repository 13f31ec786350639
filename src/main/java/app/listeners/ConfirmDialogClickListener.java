package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.EinstellungenFragment;
import com.talvator.polizeibericht.NotifyDialog;

/**
 * kind picks the target type: 0 expects an EinstellungenFragment, any other value a NotifyDialog.
 * A mismatch throws ClassCastException.
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private final int kind;//0 ==> request location permission, dismiss dialog
    //1 ==> finish dialog's activity

    private final Object target;//EinstellungenFragment or NotifyDialog

    public ConfirmDialogClickListener(Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                EinstellungenFragment fragment = (EinstellungenFragment) target;

                final int DEFAULT_MODE = EinstellungenFragment.DEFAULT_MODE;

                // The permission request starts before the dialog closes.
                fragment.requestLocationPermission();
                dialog.dismiss();
                return;
            }
            default:
                NotifyDialog notifyDialog = (NotifyDialog) target;

                final int defaultValue = NotifyDialog.defaultValue;

                // No explicit dismiss here; finishing the activity takes the dialog down with it.
                notifyDialog.finish();
        }
    }
}
