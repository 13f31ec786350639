package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.EinstellungenFragment;

public final class DismissSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog that only needs closing.
     */
    public static final DismissSettingsClickListener instance = new DismissSettingsClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        final int DEFAULT_MODE = EinstellungenFragment.DEFAULT_MODE;
        dialog.dismiss();
    }
}
