/*
 * Closes the dialog it is attached to, whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance can serve every dialog because the listener keeps no state.
     */
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
