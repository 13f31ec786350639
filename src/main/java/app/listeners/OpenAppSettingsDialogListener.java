/*
 * Dialog button handler in the settings fragment. It dismisses the dialog first and then asks the
 * fragment's utils helper to open the app settings. If the helper is null, the dialog simply
 * closes.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.EinstellungenFragment;
import com.talvator.polizeibericht.Utils;

/**
 * Dismisses the dialog and opens the app settings
 *
 */
public final class OpenAppSettingsDialogListener implements DialogInterface.OnClickListener {

    private final EinstellungenFragment fragment;

    public OpenAppSettingsDialogListener(EinstellungenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        Utils utils = fragment.utils;
        if (null != utils) utils.openAppSettings();
    }

}
