package app.listeners;

import android.content.DialogInterface;
import android.os.Bundle;

import com.talvator.polizeibericht.MeldungListActivity;

public final class DismissNoopClickListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog that only needs closing.
     */
    public static final DismissNoopClickListener instance = new DismissNoopClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Bundle savedState = MeldungListActivity.savedState;
        dialog.dismiss();
    }
}
