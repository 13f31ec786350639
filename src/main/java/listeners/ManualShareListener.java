/*
 * Click handler that passes the fragment's report to Utils.shareReport. It reads fragment.meldung
 * at click time, so it shares whichever report the fragment shows at that moment.
 */
package listeners;

import android.view.View;

import com.talvator.polizeibericht.MeldungDetailFragment;

/**
 * The share button of the two-pane detail view.
 */
public final class ManualShareListener implements View.OnClickListener {
    public final MeldungDetailFragment fragment;

    public ManualShareListener(final MeldungDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.utils.shareReport(this.fragment.meldung);
    }
}
