/*
 * Dialog button handler that asks the system to grant the given permissions for the list activity.
 * It uses request code 100, the value the activity's onRequestPermissionsResult receives. The
 * dialog is dismissed after the request is issued.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.talvator.polizeibericht.MeldungListActivity;

/**
 * This Listener opens the permission request dialog
 */

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    private final MeldungListActivity activity;
    private final String[] permissions;

    public PermissionRequestClickListener(MeldungListActivity activity, String[] permissions) {

        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, permissions, 100);
        dialog.dismiss();
    }
}
