package app.listeners;

import android.content.DialogInterface;
import android.os.Bundle;

import com.talvator.polizeibericht.MeldungListActivity;

public final class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog that only needs closing.
     */
    public static final DismissOnlyClickListener instance = new DismissOnlyClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Bundle savedState = MeldungListActivity.savedState;
        dialog.dismiss();
    }
}
