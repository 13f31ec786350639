/*
 * Click handler that shares the report shown in the detail activity's fragment through the
 * activity's utils. When the fragment is absent or holds no report, the click does nothing.
 */
package app.listeners;

import android.view.View;

import com.talvator.polizeibericht.MeldungDetailActivity;
import com.talvator.polizeibericht.MeldungDetailFragment;
import com.talvator.polizeibericht.classes.EinzelMeldung;

public final class ShareReportClickListener implements View.OnClickListener {
    public final MeldungDetailActivity activity;

    public ShareReportClickListener(final MeldungDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final MeldungDetailFragment fragment = this.activity.detailFragment;
        if (fragment != null) {
            final EinzelMeldung meldung = fragment.getmItem();
            if (meldung != null) {
                this.activity.utils.shareReport(meldung);
            }
        }
    }
}
