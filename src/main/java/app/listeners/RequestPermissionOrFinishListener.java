package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.EinstellungenFragment;
import com.talvator.polizeibericht.NotifyDialog;

/**
 * action picks the target type: 0 expects an EinstellungenFragment, any other value a NotifyDialog.
 * A mismatch throws ClassCastException.
 */
public final class RequestPermissionOrFinishListener implements DialogInterface.OnClickListener {
    private final int action;//0 ==> request location permission, dismiss dialog
    //1 ==> finish dialog's activity

    private final Object target;//EinstellungenFragment or NotifyDialog

    public RequestPermissionOrFinishListener(Object target, int action) {

        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                EinstellungenFragment fragment = (EinstellungenFragment) target;

                // The permission request starts before the dialog closes.
                fragment.requestLocationPermission();
                dialog.dismiss();
                return;
            }
            default:
                NotifyDialog notifyDialog = (NotifyDialog) target;

                // No explicit dismiss here; finishing the activity takes the dialog down with it.
                notifyDialog.finish();
        }
    }
}
