package app.listeners;

import android.content.DialogInterface;

import com.talvator.polizeibericht.MeldungDetailFragment;

/**
 * Called when the user confirms the dialog for deleting a report
 */
public final class DeleteReportDialogListener implements DialogInterface.OnClickListener {
    public final MeldungDetailFragment fragment;

    public DeleteReportDialogListener(final MeldungDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Mark the report as deleted and store it in the database
        this.fragment.meldung.setDeleted(true);
        this.fragment.database.updateEinzelMeldung(this.fragment.meldung);
        this.fragment.notifyMeldungChanged();

        dialog.dismiss();
    }
}
